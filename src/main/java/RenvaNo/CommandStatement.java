package RenvaNo;

import java.util.Hashtable;

// A request to the engine: statement text, the query it comes from, its parameters and behavior, the script to run,
// the command type (0 GET, 1 POST, 2 MERGE, 3 DELETE, 4 GETDELETED, -1 none), the operation kind and the options.
public class CommandStatement {
    private final String text;
    private final ResultHolder query;
    private final Object parameters;
    private final int behavior;
    private final String resourceName;
    private final int commandType;
    private final Object kind;
    private final Hashtable options;

    public CommandStatement(String text, ResultHolder query, Object parameters, int behavior, String resourceName, int commandType,
            Object kind, Hashtable options) {
        this.text = text;
        this.query = query;
        this.parameters = parameters;
        this.behavior = behavior;
        this.resourceName = resourceName;
        this.commandType = commandType;
        this.kind = kind;
        this.options = options;
    }

    public static CommandStatement create(String text, Hashtable options) {
        return new CommandStatement(text, null, null, 0, null, -1, null, options);
    }

    public String getText() {
        return text;
    }

    public ResultHolder getQuery() {
        return query;
    }

    public Object getParameters() {
        return parameters;
    }

    public int getBehavior() {
        return behavior;
    }

    public String getResourceName() {
        return resourceName;
    }

    public int getCommandType() {
        return commandType;
    }

    public Hashtable getOptions() {
        return options;
    }
}
