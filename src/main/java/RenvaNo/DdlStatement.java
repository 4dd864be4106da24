package RenvaNo;

import java.util.Hashtable;

// A DDL statement (DROP SCHEMA ...) the schema connection runs as written, in a request naming its catalog and schema.
public abstract class DdlStatement extends SqlCommand {
	protected Session connection;
	protected String catalogName;
	protected String schemaName;
	protected Hashtable parameters = new Hashtable();
	protected SiteContext request;
	// when set, prepare() checks the operation against the access the command was given (allowedAccess bits)
	protected boolean checkAccess;
	protected int allowedAccess;

	@Override
	public void setConnection(SharePointContext owner, SchemaConnection schema) {
		super.setConnection(owner, schema);
		connection = new Session(owner);
	}

	public abstract ExecutionResult execute() throws Exception;

	protected SchemaConnection getProvider() {
		return schema;
	}

	// the context the statement runs in: the connection with the target the holder names
	protected SiteContext prepareRequest(SchemaConnection provider, ResultHolder target) {
		return new QueryContext(owner, target);
	}

	protected void verifyAccess(int access, String operation) {
		if ((allowedAccess & access) != access)
			throw ErrorFactory.create(ErrorCategory.SQL, "{0} is not allowed on this connection.", operation);
	}

	// the statement's result rows as a table
	@Override
	public ResultTable build() throws Exception {
		return SchemaConnection.toTable(execute().getReader(), options);
	}
}
