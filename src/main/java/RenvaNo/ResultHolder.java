package RenvaNo;

import java.util.Hashtable;

// A query to prepare and run: its command with the row limit, name, description, mode and extra properties.
public class ResultHolder {
	// the parsed command (QueryCommand/SqlStatement; typed as Object until that class exists)
	private Object command;
	private int maxRows;
	private String name;
	private String description;
	private int mode;
	private Hashtable properties = new Hashtable();
	private ClientConnection connection;
	private DataBlock result;

	public ResultHolder() {
	}

	public ResultHolder(Object command, int maxRows) {
		this(command, maxRows, null, null);
	}

	public ResultHolder(Object command, int maxRows, String name, String description) {
		this.command = command;
		this.maxRows = maxRows;
		this.name = name;
		this.description = description;
	}

	// a command with its extra properties (a local view statement and its options)
	public ResultHolder(Object command, Hashtable properties, String name, String description) {
		this(command, 0, name, description);
		setProperties(properties);
	}

	// the target a statement runs in: its catalog and schema (the properties "catalog" and "schema")
	public ResultHolder(String catalog, String schema, String name, String description) {
		this(null, 0, name, description);
		if (catalog != null)
			properties.put("catalog", catalog);
		if (schema != null)
			properties.put("schema", schema);
	}

	// the CREATE/ALTER/DROP LOCAL VIEW statement the holder carries (LocalViewStatement), or null
	public SqlCommand.Parsed getLocalView() {
		return command instanceof SqlCommand.Parsed ? (SqlCommand.Parsed) command : null;
	}

	// the command as a QueryCommand (the statement this holder runs)
	public QueryCommand getCommand() {
		return (QueryCommand) command;
	}

	public void setCommand(Object command) {
		this.command = command;
	}

	// Row limit the query was prepared with (0 or less: no limit).
	public int getId() {
		return maxRows;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Hashtable getProperties() {
		return properties;
	}

	public void setProperties(Hashtable properties) {
		this.properties = properties == null ? new Hashtable() : properties;
	}

	public void setConnection(ClientConnection connection) {
		this.connection = connection;
	}

	// SharePointDataProvider's name for the command: the query the request comes from
	public QueryCommand getConnection() {
		return getCommand();
	}

	// the query being run (its statement is what a plan reads)
	public QueryCommand getQuery() {
		return getCommand();
	}

	// runs the command on the connection; its rows become the result
	public void execute() throws Exception {
		result = new DataBlock(connection.execute(getCommand().getStatement()));
	}

	public DataBlock getResult() {
		return result;
	}

	// the result as the cursor of a running execution (ExecutableRowSource)
	public DataBlock getCursor() {
		return result;
	}

	// the command as the page providers name it: its statement (getType, getSelect) and its source (getRoot)
	public QueryCommand getStatement() {
		return getCommand();
	}

	public QueryCommand getSource() {
		return getCommand();
	}
}
