package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;

// An ALTER TABLE statement: executeAlter() reads it and runs it on the schema connection (executeStatement); the result
// table has the column it added or changed. With a status writer set its events are written there.
public abstract class TableStatement extends SqlCommand {
	protected Session context;
	protected Hashtable statementParams = new Hashtable();
	protected SiteContext preparedStatement;
	protected String table;
	protected boolean eventsEnabled;
	protected ColumnDefinition result;

	@Override
	public void setConnection(SharePointContext owner, SchemaConnection schema) {
		super.setConnection(owner, schema);
		context = new Session(owner);
	}

	protected SchemaConnection getConnection() {
		return schema;
	}

	// the query holds the statement text: it is parsed here
	protected SiteContext prepare(SchemaConnection db, ResultHolder query) throws Exception {
		return db.prepare(new ResultHolder(QueryCommand.parse(statementText), query.getProperties(), query.getName(), query.getDescription()));
	}

	protected void fireEvent(int type, String name) {
		if (statusWriter != null)
			statusWriter.writeStatus(type, name);
	}

	public abstract ColumnDefinition executeStatement() throws Exception;

	public void executeAlter() throws Exception {
		prepare();
		if (table == null)
			table = aliasName;
		result = executeStatement();
	}

	@Override
	public ResultTable build() throws Exception {
		executeAlter();
		return new MemoryTable(result == null ? new ColumnDefinition[0] : new ColumnDefinition[] { result }, new ArrayList<Object[]>());
	}
}
