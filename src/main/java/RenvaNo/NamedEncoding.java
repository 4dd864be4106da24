package RenvaNo;

// Base of a statement context: the session id it runs in, the statement keyword and its options; getVariables is the session state.
abstract class NamedEncoding {
    private final String alias;
    private final String name;

    protected NamedEncoding(String alias, String name, EncodingOptions options) {
        this.alias = alias;
        this.name = name;
    }

    public abstract EncodingLocator getLocator();

    public EncodingLocator getVariables() {
        return getLocator();
    }
}
