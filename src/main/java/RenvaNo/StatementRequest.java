package RenvaNo;

// One statement a session received: the session and the statement text.
class StatementRequest implements EncodingSelector {
    public final EncodingLocator session;
    private final String text;

    public StatementRequest(EncodingLocator session, String text) {
        this.session = session;
        this.text = text;
    }
}
