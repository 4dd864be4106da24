package RenvaNo;

import java.util.Hashtable;
import java.util.Map;

// Base of the driver's own stored procedures (ResetOAuth): the client connection, the first connection of the
// schema connection stack, the call's inputs and a logger; execute runs the procedure and returns its result column.
// As an operation of the script engine (api:call, SharePointDriverConfig.operationClasses) it runs with the context's connection and inputs.
public abstract class ProcedureHandler implements Describable {
	protected Call handler = new Call(null);
	protected Object clientConnection;
	protected DiagnosticLogger logger = new DiagnosticLogger() {
		public int getLevel() { return 0; }
		public boolean isEnabled(int level, CategoryPath info) { return false; }
		public void log(int level, CategoryPath info, String message, Object... args) { }
		public void logThrowable(int level, CategoryPath info, Throwable t) { }
	};
	private SchemaConnection connection;

	public ProcedureHandler init(Object clientConnection, SchemaConnection connection, Map<String, String> inputs) {
		this.clientConnection = clientConnection;
		this.connection = connection;
		this.handler = new Call(inputs);
		if (clientConnection instanceof ClientConnection && ((ClientConnection) clientConnection).getLogger() != null)
			this.logger = ((ClientConnection) clientConnection).getLogger();
		return this;
	}

	protected SchemaConnection firstConnection() {
		return connection;
	}

	public abstract ColumnDefinition execute() throws Exception;

	public void execute(RequestContext context) throws ServiceException {
		Hashtable<String, String> inputs = new Hashtable<String, String>();
		for (String name : context.getInput().getNames())
			if (context.getInput(name) != null)
				inputs.put(name, context.getInput(name));
		Object client = context.getAttribute("connection");
		try {
			init(client, client instanceof ClientConnection ? ((ClientConnection) client).getMetadata() : null, inputs).execute();
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		context.setOutput("Success", "true");
		context.commitRow();
	}

	// the inputs of a procedure call (names case-insensitive, missing ones "")
	public static class Call {
		private final Hashtable<String, String> inputs = new Hashtable<String, String>();

		public Call(Map<String, String> inputs) {
			if (inputs != null)
				for (Map.Entry<String, String> e : inputs.entrySet())
					if (e.getValue() != null)
						this.inputs.put(e.getKey().toLowerCase(), e.getValue());
		}

		public String getInput(String name) {
			String value = inputs.get(name.toLowerCase());
			return value == null ? "" : value;
		}

		public OAuthResetRequest getResetRequest() {
			return new OAuthResetRequest(getInput("Mode"));
		}
	}
}
