package RenvaNo;

// Another name for AttributeKey: ConnectionOption.X is the same key object as AttributeKey.X.
public final class ConnectionOption extends AttributeKey {
    private ConnectionOption() {
        super(null);
    }
}
