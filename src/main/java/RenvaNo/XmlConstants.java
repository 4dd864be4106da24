package RenvaNo;

// Constants of the XML writer.
public final class XmlConstants {
    // Name of an element written without a tag name.
    public static final String UNNAMED = "#unnamed";
}
