package RenvaNo;

// A script tag with invalid attributes: code = element name, plus the offending node.
public class TagException extends ServiceException {
    private final Object node;

    public TagException(String code, String message, Object node) {
        super(code, message);
        this.node = node;
    }
}
