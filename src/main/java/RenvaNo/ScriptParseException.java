package RenvaNo;

// A script element that cannot be parsed: code = element name, plus the offending node.
public class ScriptParseException extends ServiceException {
    private final Object node;

    public ScriptParseException(String code, String message, Object node) {
        super(code, message);
        this.node = node;
    }
}
