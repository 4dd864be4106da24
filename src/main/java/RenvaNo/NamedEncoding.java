package RenvaNo;

// Base of a statement context: the session id it runs in, the statement keyword and its options; getVariables is the session state.
abstract class NamedEncoding {
    private final String alias;
    private final String name;
    private final EncodingOptions options;

    protected NamedEncoding(String alias, String name, EncodingOptions options) {
        this.alias = alias;
        this.name = name;
        this.options = options;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public EncodingOptions getEncodingOptions() {
        return options;
    }

    public abstract EncodingLocator getLocator();

    public EncodingLocator getVariables() {
        return getLocator();
    }
}
