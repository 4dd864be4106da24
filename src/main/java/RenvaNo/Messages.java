/*
 * Holds one shared table that maps the English default text of each message to the text to show
 * for it, and serves that table through translate as a MessageTranslator. Callers pass the English
 * text itself as the pattern to format or buildMessage. Both hand INSTANCE, the pattern and the
 * arguments on to Localizer or SqlError.Builder. A lookup happens only when the bundle name equals
 * Localizer.CURRENT_BUNDLE. Otherwise, or when the text is not in the table, translate returns the
 * pattern unchanged. The class also publishes a fixed set of log categories, each derived from one
 * root category.
 */
package RenvaNo;

import java.util.Hashtable;

/**
 * Message translations keyed by their default text.
 */
public class Messages implements MessageTranslator {

	/**
	 * Shared translator used by format and buildMessage. It is created during class
	 * initialization, so its table is filled before either static method can run.
	 */
	public static Messages INSTANCE = new Messages();

	// log categories
	public static final LogCategory DEFAULT = new LogCategory("");
	/**
	 * Each category from here on comes from calling resolve on DEFAULT, the root category with an
	 * empty name. DEFAULT must therefore be set first, and it is, because static fields initialize
	 * in textual order.
	 */
	public static final LogCategory SECURITY = DEFAULT.resolve("Security");
	public static final LogCategory SCHEMA = DEFAULT.resolve("Schema");
	public static final LogCategory LOG_CATEGORY = DEFAULT.resolve("Query");
	public static final LogCategory VALUE_READ_FAILED = DEFAULT.resolve("Cursor.ValueRead");
	public static final LogCategory A = DEFAULT.resolve("Cursor");
	public static final LogCategory B = DEFAULT.resolve("Cursor.Error");
	public static final LogCategory logMessage = DEFAULT.resolve("Connection[{0}]");
	
	/**
	 * Keyed by the exact English default text and written only in the constructor. Hashtable
	 * rejects null keys and values, and its methods are synchronized, so concurrent translate
	 * calls read the same instance without any other locking.
	 */
	private Hashtable<String,String> messages = null;

	protected Messages() {
		// Each put pairs a key with its display text. Most pairs are identical, so translate hands
		// back the same text and the entry mainly marks the message as known. Repeating a key
		// would replace the earlier value, since put overwrites.
		messages = new Hashtable<String, String>();		
		messages.put("The remoting daemon can not be started.", "The remoting daemon can not be started.");
		messages.put("The MySQL Remoting feature is only available with a server license of the {0}.", "The MySQL Remoting feature is only available with the a server license of the {0}.");
		messages.put("The TDS Remoting feature is only available with an Enterprise server license of the {0}.", "The TDS Remoting feature is only available with an Enterprise server license of the {0}.");
		messages.put("The variable name cannot be empty.", "The variable name cannot be empty.");
		messages.put("Unknown command.", "Unknown command.");
		messages.put("The connection is not open.", "The connection is not open.");
		messages.put("The database name cannot be empty.", "The database name cannot be empty.");
		messages.put("The connection string cannot be empty.", "The connection string cannot be empty.");
		messages.put("The provider prefix cannot be empty.", "The provider prefix cannot be empty.");
		messages.put("The connection cannot be null.", "The connection cannot be null.");
		messages.put("The property bag cannot be null.", "The property bag cannot be null.");
		messages.put("The SQL text cannot be null.", "The SQL text cannot be null.");
		messages.put("The procedure name cannot be null.", "The procedure name cannot be null.");
		messages.put("The function name cannot be null.", "The function name cannot be null.");
		messages.put("The parameters cannot be null.", "The parameters cannot be null.");
		messages.put("The schema database cannot be null.", "The schema database cannot be null.");
		messages.put("No database selected.", "No database selected.");
		messages.put("Database Changed.", "Database Changed.");
		messages.put("No prepared SQL statement.", "No prepared SQL statement.");
		messages.put("Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1=123 \r\ncall myproc(@param1)", "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1,123 \r\ncall myproc(@param1)");
		messages.put("The type of the parameters specified is not valid.", "The type of the parameters specified is not valid.");
		messages.put("The number of parameters specified is not valid.", "The number of parameters specified is not valid.");
		messages.put("The parameter '{0}' could not be found.", "The parameter '{0}' could not be found.");
		messages.put("Handshake is necessary for communication.", "Handshake is necessary for communication.");
		messages.put("The column index is not supported from nonquery result.", "The column index is not supported from nonquery result.");
		messages.put("The statement is not prepared.", "The statement is not prepared.");
		messages.put("No current row.", "No current row.");
		messages.put("Invalid row packet.", "Invalid row packet.");
		messages.put("Invalid column count.", "Invalid column count.");
		messages.put("Invalid packet header.", "Invalid packet header.");
		messages.put("Invalid packet size.", "Invalid packet size.");
		messages.put("Invalid handshake authentication packet, {0}.", "Invalid handshake authentication packet, {0}.");
		messages.put("The protocol version must greater than 4.1.", "The protocol version must greater than 4.1.");
		messages.put("The driver supports only version 10 of the protocol.", "The driver supports only version 10 of the protocol.");
		messages.put("Invalid authentication switch request packet", "Invalid authentication switch request packet");
		messages.put("Too many authentication plugin negotiations.", "Too many authentication plugin negotiations.");
		// Here the value differs from its key, so translate returns the reworded text: looking up
		// "EOF packet expected." in the current bundle yields "Expect an EOF packet.".
		messages.put("EOF packet expected.", "Expect an EOF packet.");
		messages.put("Invalid response packet from server.", "Invalid response packet from server.");
		messages.put("No expected response packet from server.", "No expected response packet from server.");
		messages.put("Error creating handshake initialization packet.", "Error creating handshake initialization packet.");
		messages.put("Error creating EOF packet.", "Error creating EOF packet.");
		messages.put("Error creating field packet.", "Error creating field packet.");
		messages.put("Error creating data packet.", "Error creating data packet.");
		messages.put("Error creating result set header packet.", "Error creating result set header packet.");
		messages.put("Cannot list fields for table", "Cannot list fields for table");
		messages.put("The operation timed out.", "The operation timed out.");
		messages.put("Empty statement.", "Empty statement.");
		messages.put("Syntax error.", "Syntax error.");
		messages.put("The primary key must be the only criteria of SQL statement.", "The primary key must be the only criteria of SQL statement.");
		messages.put("LIKE or WHERE clause is missing.", "LIKE or WHERE clause is missing.");
		messages.put("FROM clause is missing.", "FROM clause is missing.");
		messages.put("The input parameter counts do not match.", "The input parameter counts do not match.");
		messages.put("No 'PROCEDURE' or 'FUNCTION' defines.", "No 'PROCEDURE' or 'FUNCTION' defines.");
		messages.put("The data packet cannot be null.", "The data packet cannot be null.");
		messages.put("Cannot read bytes from the stream.", "Cannot read bytes from the stream.");
		messages.put("Cannot write bytes to the stream.", "Cannot write bytes to the stream.");
		messages.put("No parser or statement.", "No parser or statement.");
		messages.put("The stream mode is expected.", "The stream mode is expected.");
		messages.put("Error creating auth switch request packet.", "Error creating auth switch request packet.");
		messages.put("The LIMIT clause for UPDATE is not supported.", "The LIMIT clause for UPDATE is not supported.");
		messages.put("The user {0} does not have the permission for {1}", "The user {0} does not have the permission for {1}");
		messages.put("Failure closing statement. Statement id: {0}, error: {1}", "Failure closing statement. Statement id: {0}, error: {1}");
		// Entries from here are help texts for command-line options. Defaults quoted in them, such
		// as port 3306, 25 connections or a 20 second timeout, are only words in the message; this
		// class applies none of them.
		messages.put("Display this help and exit.", "Display this help and exit.");
		messages.put("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.", "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.");
		messages.put("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.", "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.");
		messages.put("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.", "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.");
		messages.put("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.", "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.");
		messages.put("The port number to use to listen for TCP/IP connections. The default is 3306.", "The port number to use to listen for TCP/IP connections. The default is 3306.");
		messages.put("The maximum number of allowed TCP/IP connections. The default value is 25 connections.", "The maximum number of allowed TCP/IP connections. The default value is 25 connections.");
		messages.put("The session timeout time in seconds. The default is 20.", "The session timeout time in seconds. The default is 20.");
		messages.put("The path of configuration file for the daemon.", "The path of configuration file for the daemon.");
		messages.put("The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.", "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.");
		messages.put("The path of the logfile.", "The path of the logfile.");
		messages.put("The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.", "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.");
		messages.put("The database to test the connection with. If this property is not specified, the default database is used.", "The database to test the connection with. If this property is not specified, the default database is used.");
		messages.put("Displays the NodeId of this machine.", "Displays the NodeId of this machine.");
		messages.put("Displays the version of the driver.", "Displays the version of the driver.");
		messages.put("Installs the license on this machine. This option will prompt you for the type of license and other details.", "Installs the license on this machine. This option will prompt you for the type of license and other details.");
		messages.put("Install remoting service.", "Install remoting service.");
		messages.put("Uninstall remoting service.", "Uninstall remoting service.");
		messages.put("Whether the log is recorded daily (0), weekly (1), or monthly (2). The default is daily", "Whether the log is recorded daily (0), weekly (1), or monthly (2). The default is daily");
		messages.put("{0} remoting server starts.", "remoting server starts.");
		// Messages in this group take values such as ports, addresses, user names, result counts
		// and timings through numbered placeholders. Each value keeps the same placeholder numbers
		// as its key.
		messages.put("Local port: {0}.", "Local port: {0}.");
		messages.put("Test connection successful.", "Test connection successful.");
		messages.put("The connection string must be specified.", "The connection string must be specified.");
		messages.put("The connection string is {0}.", "The connection string is {0}.");
		messages.put("Incoming connection request from: {0}:{1}.", "Incoming connection request from: {0}:{1}.");
		messages.put("The {0} was successful: {1} results ({2} ms).", "The {0} was successful: {1} results ({2} ms).");
		messages.put("The query failed: '{0}'.", "The query failed: '{0}'.");
		messages.put("User {0} connected from {1}:{2}.", "User {0} connected from {1}:{2}.");
		messages.put("The client max packet size is {0}.", "The client max packet size is {0}.");
		messages.put("The DSN '{0}' does not exist.", "The DSN '{0}' does not exist.");
		messages.put("{0} remoting server is starting.", "{0} remoting server is starting.");
		messages.put("The remoting server can't write to the log file at '{0}'. Error: {1}.", "The remoting server can't write to the log file at '{0}'. Error: {1}.");
		messages.put("The data format of the value '{0}' is invalid for type '{1}'.", "The data format of the value '{0}' is invalid for type '{1}'.");
		messages.put("The table '{0}' doesn't exists.", "The table '{0}' doesn't exists.");

		// In this block most values are written as Unicode escapes and differ from their keys, so
		// translate returns that text instead of the English pattern. The placeholders such as {0}
		// remain visible inside the escaped values.
		messages.put("The database '{0}' already exists.", "\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9'{0}'\u306f\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002");
		messages.put("A privilege for the database '{0}' already exists.", "\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9'{0}'\u7528\u306e\u7279\u6a29\u304c\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002");
		messages.put("Unknown database '{0}'.", "\u4e0d\u660e\u306a\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9'{0}'\u3002");
		messages.put("Unknown store procedure '{0}'.", "\u4e0d\u660e\u306a\u30b9\u30c8\u30a2\u30c9\u30d7\u30ed\u30b7\u30fc\u30b8\u30e3 '{0}'\u3002");
		messages.put("The packet '{0}' is not supported.", "\u30d1\u30b1\u30c3\u30c8'{0}'\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
		messages.put("The authentication plugin '{0}' is not supported.", "The authentication plugin '{0}' is not supported.");
		messages.put("The command '{0}' is not supported.", "\u30b3\u30de\u30f3\u30c9'{0}'\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
		messages.put("The function '{0}' is not supported.", "\u95a2\u6570'{0}'\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
		messages.put("The SQL statement '{0}' is not supported.", "SQL\u30b9\u30c6\u30fc\u30c8\u30e1\u30f3\u30c8'{0}'\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
		messages.put("The option '{0}' is not supported.", "The option '{0}' is not supported.");
		messages.put("Unrecognized keyword: '{0}'.", "\u672a\u77e5\u306e\u30ad\u30fc\u30ef\u30fc\u30c9\uff1a'{0}'");
		messages.put("The variable '{0}' cannot be set.", "\u5909\u6570'{0}'\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
		messages.put("The table '{0}' cannot be found.", "\u30c6\u30fc\u30d6\u30eb'{0}'\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
		messages.put("The column '{0}' cannot be found in table '{1}'.", "\u30c6\u30fc\u30d6\u30eb'{1}'\u306b\u5217'{0}'\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
		messages.put("The column '{0}' cannot be found in result.", "\u7d50\u679c\u306b\u5217'{0}'\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
		messages.put("There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'", "SQL\u69cb\u6587\u306e\u30a8\u30e9\u30fc\u3067\u3059\u3002SQL '{1}'\u306e\u6b63\u3057\u3044\u69cb\u6587\u306b\u3064\u3044\u3066\u3001'{0}'\u306e\u88fd\u54c1\u30de\u30cb\u30e5\u30a2\u30eb\u3092\u3054\u53c2\u7167\u304f\u3060\u3055\u3044\u3002");
		messages.put("The index '{0}' is out of range.", "\u30a4\u30f3\u30c7\u30c3\u30af\u30b9'{0}'\u306f\u7bc4\u56f2\u5916\u3067\u3059\u3002");
		messages.put("The operation '{0}' is denied by server.", "\u64cd\u4f5c'{0}'\u306f\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u5374\u4e0b\u3055\u308c\u307e\u3057\u305f\u3002");
		messages.put("Access denied for user '{0}'@'{1}'. {2}", "\u30e6\u30fc\u30b6\u30fc'{0}'@'{1}'.{2}\u306b\u5bfe\u3057\u3066\u3001\u30a2\u30af\u30bb\u30b9\u304c\u5374\u4e0b\u3055\u308c\u307e\u3057\u305f\u3002");
		messages.put("Failure executing the SQL statement '{0}', {1}.", "SQL\u30b9\u30c6\u30fc\u30c8\u30e1\u30f3\u30c8 '{0}' \u306e\u5b9f\u884c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3001{1}\u3002");

		// The remaining entries again map each key to an identical value.
		messages.put("Invalid username or password.", "Invalid username or password.");
		messages.put("The Charset {0} is not supported", "The Charset {0} is not supported");
		messages.put("Session for user '{0}' has timed out.", "Session for user '{0}' has timed out.");
		messages.put("Idle Tcp connection for '{0}' has timed out.", "Idle Tcp connection for '{0}' has timed out.");
		messages.put("Packet larger than {0} bytes are not supported.", "Packet larger than {0} bytes are not supported.");
		messages.put("The property 'ConnectionAttributes' must be formatted as a comma-separated list of key-value pairs, for example: Attr1:Value1,Attr2:Value2", "The property 'ConnectionAttributes' must be formatted as a comma-separated list of key-value pairs, for example: Attr1:Value1,Attr2:Value2");
		messages.put("The connection has been closed.", "The connection has been closed.");
		messages.put("The query timed out. Please specify a larger value for QueryTimeout and try again.", "The query timed out. Please specify a larger value for QueryTimeout and try again.");
		messages.put("The 'Server' connection property is required.", "The 'Server' connection property is required.");

	}
	/**
	 * Implements MessageTranslator with a plain table lookup that adds no text of its own: the
	 * result is either the stored value or the key itself.
	 */
	@Override
	public String translate(String bundleName, String key) 
	{
		// Starting from the key means that a miss, a different bundle or a rejected stored value
		// all return the caller's own text.
		String result = key;
		// bundleName must not be null, because equals is called on it and would throw
		// NullPointerException. For example, translate(Localizer.CURRENT_BUNDLE, "Unknown
		// command.") consults the table, while any other bundle name returns "Unknown command."
		// without a lookup.
		if (bundleName.equals(Localizer.CURRENT_BUNDLE))
		{
			// Hashtable.get throws NullPointerException for a null key, so a null key fails here,
			// but only for the current bundle. An unknown key such as "Foo" gives null, so "Foo"
			// itself is returned.
			String message = messages.get(key);
			if (!StringUtils.isNullOrEmpty(message)) 
			{
				result = message;
			}
		}
		return result;
	}
	/**
	 * Formats pattern with args through Localizer and passes INSTANCE as the translator. Any
	 * lookup in this table matches only the exact English key text, including punctuation, spacing
	 * and the line breaks some keys contain.
	 */
	public static String format(String pattern, Object ... args)
	{
		return Localizer.format(INSTANCE, pattern, args);
	}
	/**
	 * Starts a new SqlError.Builder whose message is set from the same pattern, arguments and
	 * translator. The builder is returned for the caller to complete.
	 */
	public static SqlError.Builder buildMessage(String pattern, Object ... args)
	{
		return new SqlError.Builder().message(INSTANCE, pattern, args);
	}
}
