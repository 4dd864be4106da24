package RenvaNo;

// A script condition element with invalid attributes: code = element name, plus the offending node.
public class ConditionException extends ServiceException {
    private final Object node;

    public ConditionException(String code, String message, Object node) {
        super(code, message);
        this.node = node;
    }
}
