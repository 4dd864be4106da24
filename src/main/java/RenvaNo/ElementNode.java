package RenvaNo;

// An element of a parsed script (or of an XML document being built); unnamed until setName.
public class ElementNode extends XmlElement {
    public ElementNode() {
        super(XmlConstants.UNNAMED);
    }

    public ElementNode(String name) {
        super(name);
    }
}
