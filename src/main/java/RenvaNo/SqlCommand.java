package RenvaNo;

import java.util.Hashtable;

// A statement the driver runs itself (CREATE/ALTER/DROP of local views, DDL): prepare() reads its leading keywords, build()
// runs it on the schema connection; when showStatus is set the status writer is told what it does.
public abstract class SqlCommand {
	// the CREATE, ALTER or DROP clause that starts the statement; DROP's keyword is the object kind ("LOCAL VIEW", "TABLE")
	public static class Parsed {
		private final QueryClause create, alter, drop;

		Parsed(QueryClause create, QueryClause alter, QueryClause drop) {
			this.create = create;
			this.alter = alter;
			this.drop = drop;
		}

		public QueryClause getCreate() {
			return create;
		}

		public QueryClause getAlter() {
			return alter;
		}

		public QueryClause getDrop() {
			return drop;
		}
	}

	// the connection's settings and log as a statement reads them
	public static class Session {
		private final SharePointContext connection;

		public Session(SharePointContext connection) {
			this.connection = connection;
		}

		public boolean getBoolean(AttributeKey key, boolean defaultValue) {
			Object value = connection == null ? null : connection.getAttribute(key);
			return value == null ? defaultValue : StringUtils.parseBoolean(value.toString(), defaultValue);
		}

		public void log(int level, CategoryPath category, String message) {
			DiagnosticLogger log = connection == null ? null : connection.getLogger();
			if (log != null)
				log.log(level, category, message);
		}
	}

	protected SharePointContext owner;
	protected String statementText;
	protected Parsed parsed;
	protected Hashtable properties = new Hashtable();
	protected boolean showStatus;
	protected StatusWriter statusWriter;
	protected SchemaConnection schema;
	protected SiteContext resultNode;
	protected String aliasName;
	protected ObjectHandler options;


	public void setConnection(SharePointContext owner, SchemaConnection schema) {
		this.owner = owner;
		this.schema = schema;
	}

	public SchemaConnection getSchema() {
		return schema;
	}

	// drops the metadata the schema connection keeps, so the next query reads the changed schema
	protected void resetSchemaCache() throws Exception {
		if (schema != null)
			schema.flush();
	}

	// splits the leading "CREATE|ALTER|DROP <kind> <name>" of the statement text
	public void prepare() throws Exception {
		String[] words = (statementText == null ? "" : statementText.trim()).split("\\s+");
		String verb = words[0].toUpperCase();
		int n = words.length > 2 && words[1].equalsIgnoreCase("LOCAL") ? 3 : 2;
		String kind = String.join(" ", java.util.Arrays.copyOfRange(words, 1, Math.min(n, words.length))).toUpperCase();
		QueryClause clause = new QueryClause(kind);
		parsed = new Parsed(verb.equals("CREATE") ? clause : null, verb.equals("ALTER") ? clause : null, verb.equals("DROP") ? clause : null);
		if (words.length > n)
			properties.put("name", aliasName = words[n]);
		java.util.regex.Matcher query = java.util.regex.Pattern.compile("(?is)^\\S+\\s+\\S+(?:\\s+\\S+)?\\s+\\S+\\s+AS\\s+(.*?)[\\s;]*$").matcher(statementText == null ? "" : statementText.trim());
		if (query.matches())
			properties.put("query", query.group(1)); // CREATE|ALTER LOCAL VIEW name AS query
	}

	public abstract ResultTable build() throws Exception;
}
