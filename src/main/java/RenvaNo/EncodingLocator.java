package RenvaNo;

// State of a remoting session: its id and its session and global variables (variables is the session's).
class EncodingLocator {
    private final String id;
    public final SessionVariables globalVariables;
    public final SessionVariables sessionVariables;
    public final SessionVariables variables;

    public EncodingLocator(String id, SessionVariables globalVariables) {
        this.id = id;
        this.globalVariables = globalVariables;
        this.sessionVariables = globalVariables.copy();
        this.variables = sessionVariables;
    }

    // the session's id, the name its statement contexts are known by
    public String getSettings() {
        return id;
    }
}
