package RenvaNo;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MySQL Remoting daemon: listens on 127.0.0.1 for MySQL clients (protocol 10, mysql_native_password) and runs their
 * queries through the SharePoint driver; INFORMATION_SCHEMA queries run on the session's MysqlSchemaConnection, SET, SHOW
 * and SELECT @@variable are answered from the session's variables.
 *   java RenvaNo.MySqlRemotingDaemon [--connection CONNSTR] [--database NAME] [--user U --password P] [--port 3306]
 *       [--maxc 25] [--session-timeout 20] [--config FILE] [--protocol MYSQL] [--logfile FILE] [--verbosity 1|2]
 *       [--logrotation 0|1|2] [--test [DATABASE]] [--version] [--help]
 * The configuration file has a section of databases (name = the driver's connection string), one of users
 * (name = password) and, for clients that ask for TLS, the server's PKCS12 keystore:
 *   [databases]
 *   SharePoint = URL=http://host/site;User=...;Password=...
 *   [users]
 *   alice = secret
 *   [ssl]
 *   keystore = server.p12
 *   password = changeit
 */
public class MySqlRemotingDaemon {
	private static final Pattern ASSIGNMENT = Pattern.compile("(@(?!@))?(?:@@)?(?:(global|session|local)[ .]\\s*)?(\\w+)\\s*(?:=|:=)\\s*(.+)", Pattern.CASE_INSENSITIVE);
	// outside quotes: a system variable (@@[scope.]name), a user variable (@name), DATABASE() or USER()
	private static final Pattern VARIABLE_USE = Pattern.compile("'(?:[^'\\\\]|\\\\.|'')*'|\"(?:[^\"\\\\]|\\\\.|\"\")*\"|`[^`]*`|@@(?:(global|session|local)\\.)?(\\w+)|@(\\w+)|\\b(DATABASE|USER|CURRENT_USER)\\(\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern SHOW = Pattern.compile("(?:(FULL)\\s+)?(TABLES|COLUMNS|FIELDS|DATABASES|SCHEMAS|INDEX|INDEXES|KEYS|TABLE\\s+STATUS|COLLATION|ENGINES|CREATE\\s+TABLE)"
			+ "(?:\\s+(?:FROM|IN)\\s+(`[^`]*`|[\\w.]+))?(?:\\s+(?:FROM|IN)\\s+(`[^`]*`|\\w+))?(?:\\s+(`[^`]*`|\\w+))?(?:\\s+LIKE\\s+'([^']*)')?", Pattern.CASE_INSENSITIVE);

	private final Map<String, String> databases = new LinkedHashMap<String, String>(); // name: connection string
	private final ServerConfig.UserStore users = new ServerConfig.UserStore();
	private final SessionVariables globalVariables = new SessionVariables(null);
	private final AtomicInteger lastId = new AtomicInteger(), sessions = new AtomicInteger();
	private int maxConnections = 25, sessionTimeout = 20, verbosity = 1, logRotation = -1;
	private String logFile, keystore, keystorePassword; // TLS: a PKCS12 keystore named in the config file's [ssl] section
	private final AuthLogger logger = (level, source, message) -> log(level, (source != null ? "[" + source + "] " : "") + message);

	// databases and users: the command line's, else the config file's (see the class comment)
	public MySqlRemotingDaemon(Map<String, String> databases, Map<String, String> users) throws Exception {
		if (databases.isEmpty())
			throw ErrorFactory.create(Messages.format("The connection string must be specified."));
		this.databases.putAll(databases);
		for (Map.Entry<String, String> user : users.entrySet())
			this.users.add(new UserEntry(user.getKey(), user.getValue()));
	}

	public static void main(String[] args) {
		OptionBuilder builder = new OptionBuilder();
		MySqlRemotingDaemon daemon;
		int listenPort = 3306;
		try {
			CliOption help = builder.setLongOpt("help").setDescription(Messages.format("Display this help and exit.")).build();
			CliOption database = builder.setLongOpt("database").setSingleArg().setArgName("database").setDescription(Messages.format("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.")).build();
			CliOption user = builder.setLongOpt("user").setSingleArg().setArgName("user").setDescription(Messages.format("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.")).build();
			CliOption password = builder.setLongOpt("password").setSingleArg().setArgName("password").setDescription(Messages.format("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.")).build();
			CliOption connection = builder.setLongOpt("connection").setSingleArg().setArgName("connection string").setDescription(Messages.format("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.")).build();
			CliOption port = builder.setLongOpt("port").setSingleArg().setArgName("port").setDescription(Messages.format("The port number to use to listen for TCP/IP connections. The default is 3306.")).build();
			CliOption maxc = builder.setLongOpt("maxc").setSingleArg().setArgName("connections").setDescription(Messages.format("The maximum number of allowed TCP/IP connections. The default value is 25 connections.")).build();
			CliOption timeout = builder.setLongOpt("session-timeout").setSingleArg().setArgName("seconds").setDescription(Messages.format("The session timeout time in seconds. The default is 20.")).build();
			CliOption config = builder.setLongOpt("config").setSingleArg().setArgName("file").setDescription(Messages.format("The path of configuration file for the daemon.")).build();
			CliOption protocol = builder.setLongOpt("protocol").setSingleArg().setArgName("protocol").setDescription(Messages.format("The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.")).build();
			CliOption logfile = builder.setLongOpt("logfile").setSingleArg().setArgName("file").setDescription(Messages.format("The path of the logfile.")).build();
			CliOption verbosity = builder.setLongOpt("verbosity").setSingleArg().setArgName("level").setDescription(Messages.format("The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.")).build();
			CliOption rotation = builder.setLongOpt("logrotation").setSingleArg().setArgName("period").setDescription(Messages.format("Whether the log is recorded daily (0), weekly (1), or monthly (2). The default is daily")).build();
			CliOption test = builder.setLongOpt("test").setOptionalArg().setArgName("database").setDescription(Messages.format("The database to test the connection with. If this property is not specified, the default database is used.")).build();
			CliOption version = builder.setLongOpt("version").setDescription(Messages.format("Displays the version of the driver.")).build();
			CliOption[] options = { help, database, user, password, connection, port, maxc, timeout, config, protocol, logfile, verbosity, rotation, test, version };
			for (int i = 0; i < args.length; i++) {
				String name = args[i].replaceFirst("^--?", ""), value = null;
				if (name.indexOf('=') > 0) {
					value = name.substring(name.indexOf('=') + 1);
					name = name.substring(0, name.indexOf('='));
				}
				CliOption option = null;
				for (CliOption o : options)
					if (args[i].startsWith("-") && o.getName().equalsIgnoreCase(name))
						option = o;
				if (option == null)
					throw ErrorFactory.create(Messages.format("The option '{0}' is not supported.", args[i]));
				option.setPresent(true);
				if (option.hasOptionalArg() && value == null && (i + 1 >= args.length || args[i + 1].startsWith("-")))
					continue; // an optional value left out
				if (option != help && option != version)
					option.addValue(value != null ? value : i + 1 < args.length ? args[++i] : "");
			}
			if (help.isPresent()) {
				System.out.println(DriverInfo.PRODUCT_NAME + " " + DriverInfo.VERSION);
				for (CliOption o : options)
					System.out.println("  --" + o.getName() + (o == help || o == version ? "" : " <" + o.getPrefix() + ">") + "\t" + o.getDefaultValue());
				System.exit(0);
			}
			if (version.isPresent()) {
				System.out.println(DriverInfo.PRODUCT_NAME + " " + DriverInfo.VERSION);
				System.exit(0);
			}
			if (protocol.isPresent() && !protocol.getValues().lastElement().equalsIgnoreCase("MYSQL"))
				throw ErrorFactory.create(Messages.format("The option '{0}' is not supported.", "--protocol " + protocol.getValues().lastElement()));
			Map<String, Map<String, String>> sections = config.isPresent() ? readConfig(config.getValues().lastElement()) : new HashMap<String, Map<String, String>>();
			Map<String, String> databases = new LinkedHashMap<String, String>(), users = new LinkedHashMap<String, String>();
			String databaseName = database.isPresent() ? database.getValues().lastElement() : null;
			if (connection.isPresent())
				databases.put(databaseName != null ? databaseName : "SharePoint", connection.getValues().lastElement());
			else if (sections.containsKey("databases"))
				for (Map.Entry<String, String> d : sections.get("databases").entrySet())
					if (databaseName == null || d.getKey().equalsIgnoreCase(databaseName))
						databases.put(d.getKey(), d.getValue());
			if (user.isPresent() && password.isPresent())
				users.put(user.getValues().lastElement(), password.getValues().lastElement());
			else if (sections.containsKey("users"))
				for (Map.Entry<String, String> u : sections.get("users").entrySet())
					if (!user.isPresent() || u.getKey().equalsIgnoreCase(user.getValues().lastElement()))
						users.put(u.getKey(), u.getValue());
			daemon = new MySqlRemotingDaemon(databases, users);
			if (sections.containsKey("ssl")) {
				daemon.keystore = sections.get("ssl").get("keystore");
				daemon.keystorePassword = sections.get("ssl").get("password");
			}
			if (port.isPresent())
				listenPort = Integer.parseInt(port.getValues().lastElement());
			if (maxc.isPresent())
				daemon.maxConnections = Integer.parseInt(maxc.getValues().lastElement());
			if (timeout.isPresent())
				daemon.sessionTimeout = Integer.parseInt(timeout.getValues().lastElement());
			if (verbosity.isPresent())
				daemon.verbosity = Integer.parseInt(verbosity.getValues().lastElement());
			if (logfile.isPresent())
				daemon.logFile = logfile.getValues().lastElement();
			if (rotation.isPresent())
				daemon.logRotation = Integer.parseInt(rotation.getValues().lastElement());
			if (test.isPresent()) {
				String name = test.getValues().isEmpty() ? daemon.databases.keySet().iterator().next() : test.getValues().lastElement();
				if (!daemon.databases.containsKey(name))
					throw ErrorFactory.create(Messages.format("Unknown database '{0}'.", name));
				((MySqlConnection) new MySqlConnectionFactory().createConnection("", "SharePoint", daemon.databases.get(name), null)).getConnection().testConnection();
				System.out.println(Messages.format("Test connection successful."));
				System.exit(0);
			}
		} catch (Exception e) {
			System.err.println(Messages.format("The remoting daemon can not be started.") + " " + ErrorTranslator.translate(e));
			System.exit(1);
			return;
		}
		daemon.run(listenPort);
	}

	// the sections of an INI file: [name] lines, then name = value lines (';' and '#' start comments)
	static Map<String, Map<String, String>> readConfig(String path) throws IOException {
		Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();
		Map<String, String> section = null;
		for (String line : Files.readAllLines(Paths.get(path))) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]"))
				sections.put(line.substring(1, line.length() - 1).trim().toLowerCase(), section = new LinkedHashMap<String, String>());
			else if (section != null && line.indexOf('=') > 0 && !line.startsWith(";") && !line.startsWith("#"))
				section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
		}
		return sections;
	}

	// errors (0) and the start (1) always, the rest (2) at verbosity 2; to the log file (a file a period with logrotation) or the console
	private synchronized void log(int level, String message) {
		if (level >= 2 && verbosity < 2)
			return;
		if (logFile == null) {
			System.out.println(message);
			return;
		}
		String path = logFile;
		if (logRotation >= 0) {
			String period = new java.text.SimpleDateFormat(logRotation == 2 ? "yyyyMM" : logRotation == 1 ? "YYYY'W'ww" : "yyyyMMdd").format(new java.util.Date());
			int dot = path.lastIndexOf('.');
			path = dot > path.lastIndexOf('/') ? path.substring(0, dot) + "_" + period + path.substring(dot) : path + "_" + period;
		}
		try {
			Files.writeString(Paths.get(path), new java.sql.Timestamp(System.currentTimeMillis()) + " " + message + System.lineSeparator(), Charsets.DEFAULT,
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.err.println(Messages.format("The remoting server can't write to the log file at '{0}'. Error: {1}.", path, e.getMessage()));
		}
	}

	public void run(int port) {
		logger.log(1, null, Messages.format("{0} remoting server is starting.", DriverInfo.PRODUCT_NAME + " " + DriverInfo.VERSION));
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			logger.log(1, null, Messages.format("Local port: {0}.", "" + server.getLocalPort()));
			while (true) {
				Socket socket = server.accept();
				Thread thread = new Thread(new Session(socket, lastId.incrementAndGet()));
				thread.setDaemon(true);
				thread.start();
			}
		} catch (Exception e) {
			System.err.println(Messages.format("The remoting daemon can not be started.") + " " + ErrorTranslator.translate(e));
			System.exit(1);
		}
	}

	// one client: the handshake, then its commands until COM_QUIT or the end of the stream
	private class Session implements Runnable, ServerContext {
		private final Socket socket;
		private final int id;
		private final String host;
		private final EncodingLocator state; // the session's variables, as MYSQL_SYSTEM_VARIABLE finds them by the session's id
		private final SessionVariables variables;
		private final Hashtable<String, Object> userVariables = new Hashtable<String, Object>();
		private final Hashtable<Integer, String> prepared = new Hashtable<Integer, String>(); // server-side prepared statements
		private final ServerConfig serverConfig = new ServerConfig();
		private MySqlConnection backend;
		private java.sql.Connection connection;
		private final Hashtable<String, java.sql.Connection> connections = new Hashtable<String, java.sql.Connection>(); // each database's, by its name in lower case
		private String currentDatabase, backendDatabase, user;
		private final DataSourceInfo dataSource = new DataSourceInfo();
		private DataInputStream in;
		private OutputStream out;
		private int clientFlags; // the capabilities of the client's handshake response (CLIENT_MULTI_STATEMENTS 0x10000)

		Session(Socket socket, int id) {
			this.socket = socket;
			this.id = id;
			this.host = "" + id;
			state = new EncodingLocator(host, globalVariables);
			variables = state.sessionVariables;
			serverConfig.userStore = users;
			serverConfig.connectionFactory = new LazyConnectionFactory(dataSource, logger);
		}

		@Override
		public void run() {
			boolean counted = sessions.incrementAndGet() <= maxConnections;
			try (Socket s = socket) {
				s.setSoTimeout(sessionTimeout * 1000);
				in = new DataInputStream(s.getInputStream());
				out = new BufferedOutputStream(s.getOutputStream());
				logger.log(2, host, Messages.format("Incoming connection request from: {0}:{1}.", getAddress(host), "" + getPort(host)));
				if (!counted) {
					send(out, error((byte) 0, 1040, "Too many connections"));
					return;
				}
				AuthHandshake auth = new AuthHandshake(host, serverConfig, this);
				auth.setLogger(logger);
				send(out, auth.createHandshake(0, id, false, keystore != null));
				SslRequestListener tls = () -> { // the client's SSL request: the rest of the session goes over TLS
					TlsTransport transport = new TlsTransport(s, host, keystore, keystorePassword);
					in = new DataInputStream(transport.input());
					out = new BufferedOutputStream(transport.output());
				};
				byte[] response = readPacket(in), reply = auth.handleHandshakeResponse(response, variables, tls);
				if (reply == null)
					reply = auth.handleHandshakeResponse(response = readPacket(in), variables, tls);
				clientFlags = intAt(response, 4);
				if (auth.getState() == AuthState.AuthSwitch) {
					send(out, reply);
					reply = auth.handleAuthSwitchResponse(readPacket(in));
				}
				if (auth.getState() == AuthState.Authenticated) {
					user = auth.getUsername();
					String name = StringUtils.isNullOrEmpty(auth.getDatabase()) ? databases.keySet().iterator().next() : auth.getDatabase();
					try {
						open(name);
						currentDatabase = SchemaReader.SCHEMA.equalsIgnoreCase(name) ? name : backendDatabase;
					} catch (Exception e) {
						reply = error(reply[3], e instanceof UnknownDatabase ? 1049 : 1045, ErrorTranslator.translate(e));
					}
				}
				send(out, reply);
				if (connection == null)
					return;
				ServiceLocator.register(host, new EncodedTextContext(new StatementRequest(state, ""), state, host, () -> false, null, new RevisionInfo(0)));
				while (true) {
					byte[] packet;
					try {
						packet = readPacket(in);
					} catch (java.net.SocketTimeoutException e) {
						logger.log(2, host, Messages.format("Session for user '{0}' has timed out.", auth.getUsername()));
						return;
					}
					int command = packet.length > 4 ? packet[4] & 0xff : 0x01;
					String argument = new String(packet, 5, Math.max(0, packet.length - 5), charsetOf(SessionVariables.characterSetClient).getCharset());
					if (command == 0x01)
						return;
					if (command == 0x1f) { // COM_RESET_CONNECTION: the session's user variables and prepared statements go
						userVariables.clear();
						prepared.clear();
						parameterTypes.clear();
						longData.clear();
					}
					if (command == 0x1b) // COM_SET_OPTION: multi-statements on (option 0) or off (1) for the rest of the session
						clientFlags = packet[5] == 0 ? clientFlags | 0x10000 : clientFlags & ~0x10000;
					if (command == 0x0e || command == 0x1a || command == 0x1f)
						send(out, ok(0));
					else if (command == 0x1b) // answered with EOF, as MySQL does
						send(out, PacketWriter.createEofPacket(new PacketBuffer(), (byte) 1, 0, 2, false));
					else if (command == 0x02)
						send(out, initDatabase(argument.trim()));
					else if (command == 0x03)
						query(out, argument, null);
					else if (command == 0x04)
						fieldList(out, argument);
					else if (command == 0x16)
						prepare(out, argument);
					else if (command == 0x17)
						execute(out, packet);
					else if (command != 0x19 && command != 0x18) // COM_STMT_CLOSE and COM_STMT_SEND_LONG_DATA have no answer
						send(out, error((byte) 1, 1047, Messages.format("The command '{0}' is not supported.", "" + command)));
					if (command == 0x19)
						prepared.remove(intAt(packet, 5));
					if (command == 0x18) // a parameter's value in parts (statement, parameter, bytes), kept for the statement's next execution
						longData.computeIfAbsent(intAt(packet, 5) + "/" + ((packet[9] & 0xff) | (packet[10] & 0xff) << 8), k -> new java.io.ByteArrayOutputStream()).write(packet, 11, packet.length - 11);
				}
			} catch (Exception e) {
				logger.log(0, host, ErrorTranslator.translate(e));
			} finally {
				sessions.decrementAndGet();
				close();
			}
		}

		// connects the session to a database of the configuration (INFORMATION_SCHEMA: the current one, or the first)
		private void open(String name) throws Exception {
			String found = null;
			for (String d : databases.keySet())
				if (d.equalsIgnoreCase(name))
					found = d;
			if (found == null && SchemaReader.SCHEMA.equalsIgnoreCase(name))
				found = backendDatabase != null ? backendDatabase : databases.keySet().iterator().next();
			if (found == null)
				throw new UnknownDatabase(Messages.format("Unknown database '{0}'.", name));
			if (found.equals(backendDatabase))
				return;
			close();
			backend = (MySqlConnection) new MySqlConnectionFactory().createConnection(host, "SharePoint", databases.get(found), null);
			connection = new cdata.jdbc.sharepoint.SharePointConnection(backend.getConnection());
			dataSource.databases.clear();
			dataSource.schemas.clear();
			connections.clear();
			for (String d : databases.keySet()) { // every database of the configuration, each on its own driver connection
				ClientConnection client = d.equals(found) ? backend.getConnection() : ((MySqlConnection) new MySqlConnectionFactory().createConnection(host, "SharePoint", databases.get(d), null)).getConnection();
				connections.put(d.toLowerCase(), d.equals(found) ? connection : new cdata.jdbc.sharepoint.SharePointConnection(client));
				DatabaseEntry entry = new DatabaseEntry(d, new DriverSchemaProvider(client));
				dataSource.databases.add(entry);
				dataSource.schemas.add(entry);
			}
			backendDatabase = found;
			serverConfig.connectionFactory = new LazyConnectionFactory(dataSource, logger);
			DatabaseConnection[] schema = new DatabaseConnection[1];
			serverConfig.connectionFactory.connect(host, "", null, new boolean[] { false }, new StringBuilder(), schema, new HashMap<String, String>());
			serverConfig.connection = schema[0];
			if (serverConfig.connection != null)
				serverConfig.connection.open();
		}

		private void close() {
			try {
				for (java.sql.Connection c : connections.values())
					c.close();
			} catch (Exception e) {
			}
		}

		private byte[] initDatabase(String name) {
			try {
				open(name = name.replaceAll("^`(.*)`$", "$1"));
				currentDatabase = SchemaReader.SCHEMA.equalsIgnoreCase(name) ? name : backendDatabase;
				return ok(0);
			} catch (Exception e) {
				return error((byte) 1, e instanceof UnknownDatabase ? 1049 : 1105, ErrorTranslator.translate(e));
			}
		}

		// COM_QUERY, and COM_STMT_EXECUTE with its values in place (binary rows)
		private void query(OutputStream out, String sql, MySqlColumnDefinition[] binaryMarker) throws Exception {
			long start = System.currentTimeMillis();
			boolean binary = binaryMarker != null;
			sql = sql.replaceAll("^\\s*(/\\*.*?\\*/\\s*)*", "").replaceAll("[\\s;]+$", "");
			try {
				List<String> statements = parts(sql, ';');
				statements.removeIf(s -> s.trim().isEmpty());
				if (statements.size() > 1 && (clientFlags & 0x10000) == 0) // several statements: only for a client that set CLIENT_MULTI_STATEMENTS
					throw new java.sql.SQLSyntaxErrorException(Messages.format("Multiple statements are not allowed: the client did not set CLIENT_MULTI_STATEMENTS."), ErrorInfo.SYNTAX_ERROR.getSqlState());
				if (statements.size() > 1 && !binary) {
					queries(out, statements);
					return;
				}
				Matcher use = Pattern.compile("USE\\s+(`[^`]*`|\\w+)", Pattern.CASE_INSENSITIVE).matcher(sql);
				if (use.matches()) {
					send(out, initDatabase(use.group(1)));
					return;
				}
				if (sql.matches("(?is)(COMMIT|ROLLBACK|BEGIN|START\\s+TRANSACTION|SET\\s+(GLOBAL\\s+|SESSION\\s+)?TRANSACTION)\\b.*")) {
					send(out, ok(0)); // SharePoint writes are not transactional: each statement is committed as it runs
					return;
				}
				if (sql.regionMatches(true, 0, "SET ", 0, 4)) {
					send(out, set(sql.substring(4).trim()));
					return;
				}
				ResultSetData data = sql.regionMatches(true, 0, "SHOW ", 0, 5) ? show(sql.substring(5).trim()) : null;
				boolean schemaQuery = SchemaReader.SCHEMA.equalsIgnoreCase(currentDatabase)
						|| Pattern.compile("\\bINFORMATION_SCHEMA\\s*\\.", Pattern.CASE_INSENSITIVE).matcher(sql).find();
				if (data == null && schemaQuery) {
					if (!sql.regionMatches(true, 0, "SELECT", 0, 6)) {
						send(out, error((byte) 1, 1044, Messages.format("The operation '{0}' is denied by server.", sql.split("\\s+")[0].toUpperCase())));
						return;
					}
					if (!(serverConfig.connection instanceof MysqlSchemaConnection))
						throw ErrorFactory.create(Messages.format("The connection is not open."));
					RowReader reader = (RowReader) ((MysqlSchemaConnection) serverConfig.connection).executeQuery(QueryCommand.parse(withVariables(sql)), null, 0);
					data = new ResultSetData(columns(new ResultSetMetaDataImpl(reader.getColumns())), binary);
					while (reader.next()) {
						Object[] row = new Object[data.getColumnCount()];
						for (int i = 0; i < row.length; i++)
							row[i] = reader.getObject(i);
						data.addRow(row);
					}
				} else if (data == null) {
					Statement statement = connection.createStatement();
					try {
						if (!statement.execute(withVariables(sql))) { // one statement (queries() runs a text of several one by one)
							send(out, PacketWriter.createOkPacket((byte) 1, statement.getUpdateCount(), lastInsertId(statement), 0, "", false, charset()));
							return;
						}
						ResultSet rs = statement.getResultSet();
						data = new ResultSetData(columns(rs.getMetaData()), binary);
						while (rs.next()) {
							Object[] row = new Object[data.getColumnCount()];
							for (int i = 0; i < row.length; i++)
								row[i] = rs.getObject(i + 1);
							data.addRow(row);
						}
					} finally {
						statement.close();
					}
				}
				writeResult(out, data);
				logger.log(2, host, Messages.format("The {0} was successful: {1} results ({2} ms).", sql, "" + data.getRowCount(), "" + (System.currentTimeMillis() - start)));
			} catch (Exception e) {
				logger.log(0, host, Messages.format("The query failed: '{0}'.", sql) + " " + ErrorTranslator.translate(e));
				String state = e instanceof UnknownDatabase ? ErrorInfo.UNKNOWN_DATABASE.getSqlState() : e instanceof java.sql.SQLException && ((java.sql.SQLException) e).getSQLState() != null ? ((java.sql.SQLException) e).getSQLState()
						: e instanceof ChainedException ? ErrorInfo.sqlStateOf((ChainedException) e) : "HY000"; // the driver's, with MySQL's code of a syntax error, a denied access
				int code = e instanceof UnknownDatabase ? 1049 : state.equals(ErrorInfo.SYNTAX_ERROR.getSqlState()) ? 1064 : state.equals(ErrorInfo.ACCESS_DENIED.getSqlState()) ? ErrorInfo.ACCESS_DENIED.getCode() : 1105;
				send(out, PacketWriter.createErrorPacket((byte) 1, new ErrorInfo(ErrorCategory.CORE, code, state, ErrorTranslator.translate(e)), charset()));
			}
		}

		// the ID of the item an INSERT made (the driver's generated keys), else 0
		private int lastInsertId(Statement statement) {
			try (ResultSet keys = statement.getGeneratedKeys()) {
				return keys.next() ? keys.getInt(1) : 0;
			} catch (Exception e) {
				return 0;
			}
		}

		// system variables become MYSQL_SYSTEM_VARIABLE calls, user variables their values, DATABASE() and USER() the session's
		private String withVariables(String sql) {
			Matcher m = VARIABLE_USE.matcher(sql);
			StringBuffer result = new StringBuffer();
			while (m.find()) {
				String replacement = m.group();
				if (replacement.startsWith("\"")) { // MySQL's other string quotes (no ANSI_QUOTES)
					m.appendReplacement(result, Matcher.quoteReplacement(literal(unescape(replacement.substring(1, replacement.length() - 1), '"'))));
					continue;
				}
				if (replacement.startsWith("'")) { // MySQL's backslash escapes as the driver's literal (\% and \_ kept for LIKE)
					m.appendReplacement(result, Matcher.quoteReplacement(literal(unescape(replacement.substring(1, replacement.length() - 1), '\''))));
					continue;
				}
				if (m.group(2) != null)
					replacement = "MYSQL_SYSTEM_VARIABLE('" + m.group(2) + "', '" + ("global".equalsIgnoreCase(m.group(1)) ? "GLOBAL" : "SESSION") + "', '" + host + "')";
				else if (m.group(3) != null && !(sql.matches("(?is)EXEC(UTE)?\\s.*") && sql.substring(m.end()).matches("(?s)\\s*=.*"))) { // not an EXEC's @input =
					Object value = userVariables.get(m.group(3).toLowerCase());
					replacement = value == null ? "NULL" : value instanceof Number ? "" + value : value instanceof Boolean ? ((Boolean) value ? "1" : "0") : literal("" + value);
				} else if (m.group(4) != null)
					replacement = literal(m.group(4).equalsIgnoreCase("DATABASE") ? currentDatabase : user + "@" + getAddress(host));
				if (!replacement.equals(m.group()) && sql.substring(0, m.start()).matches("(?is).*(\\bSELECT|,)\\s*") && sql.substring(m.end()).matches("(?is)\\s*(,|FROM\\b|$).*"))
					replacement += " AS \"" + m.group() + "\""; // a select item keeps its name
				m.appendReplacement(result, Matcher.quoteReplacement(replacement));
			}
			m.appendTail(result);
			return result.toString();
		}

		// the parts of a text between its separators outside quotes (with MySQL's \ escapes), comments and parentheses
		private List<String> parts(String text, char separator) {
			List<String> parts = new ArrayList<String>();
			int depth = 0, start = 0;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\'' || c == '"' || c == '`') {
					for (i++; i < text.length() && text.charAt(i) != c; i++)
						if (text.charAt(i) == '\\' && c != '`')
							i++;
				} else if (text.startsWith("/*", i))
					i = text.indexOf("*/", i + 2) < 0 ? text.length() : text.indexOf("*/", i + 2) + 1;
				else if (text.startsWith("-- ", i) || c == '#')
					i = text.indexOf('\n', i) < 0 ? text.length() : text.indexOf('\n', i);
				else if (c == '(' || c == ')')
					depth += c == '(' ? 1 : -1;
				else if (c == separator && depth == 0) {
					parts.add(text.substring(start, i));
					start = i + 1;
				}
			}
			parts.add(text.substring(start));
			return parts;
		}

		// COM_QUERY of several statements: the response of each in turn, its packets numbered on from the one before, each but the
		// last with SERVER_MORE_RESULTS_EXISTS in its final OK or EOF packet; an error ends them
		private void queries(OutputStream out, List<String> statements) throws Exception {
			byte seq = 1;
			for (int i = 0; i < statements.size(); i++) {
				java.io.ByteArrayOutputStream response = new java.io.ByteArrayOutputStream();
				query(response, statements.get(i), null);
				byte[] b = response.toByteArray();
				int last = 0;
				for (int p = 0; p < b.length; p += 4 + ((b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16)) {
					b[p + 3] = seq++;
					last = p;
				}
				boolean failed = (b[last + 4] & 0xff) == 0xff;
				if (!failed && i < statements.size() - 1) {
					int status = last + 5; // OK: header, affected rows, insert id (length-encoded), status; EOF: header, warnings, status
					for (int n = 0; n < 2; n++)
						status += (b[last + 4] & 0xff) != 0 ? 1 : (b[status] & 0xff) < 0xfb ? 1 : (b[status] & 0xff) == 0xfc ? 3 : (b[status] & 0xff) == 0xfd ? 4 : 9;
					b[status] |= 0x08;
				}
				out.write(b);
				if (failed)
					break;
			}
			out.flush();
		}

		// the value of a MySQL string literal's text (in ' or "): the quote doubled and \0 \b \n \r \t \Z read, \% and \_ kept (the driver's LIKE escapes), else the escaped character
		private String unescape(String text, char quote) {
			StringBuilder value = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if ((c == quote || c == '\\') && i + 1 < text.length()) { // the quote doubled, or an escape
					c = text.charAt(++i);
					int escape = "0bnrtZ".indexOf(c);
					value.append(escape >= 0 ? "\0\b\n\r\t\032".charAt(escape) : c == '%' || c == '_' ? "\\" + c : "" + c);
				} else
					value.append(c);
			}
			return value.toString();
		}

		// SET NAMES x, SET [GLOBAL|SESSION] name = value, SET @name = value, ...; other SET statements are accepted as they are
		private byte[] set(String assignments) throws Exception {
			if (assignments.regionMatches(true, 0, "NAMES ", 0, 6)) {
				String name = assignments.substring(6).trim().split("\\s+")[0].replaceAll("['\"`]", "");
				variables.set(SessionVariables.characterSetClient, name);
				variables.set(SessionVariables.characterSetConnection, name);
				variables.set(SessionVariables.characterSetResults, name);
				return ok(0);
			}
			for (String assignment : parts(assignments, ',')) {
				Matcher m = ASSIGNMENT.matcher(assignment.trim());
				if (!m.matches())
					continue;
				String value = m.group(4).trim().replaceAll("^'(.*)'$", "$1");
				if (m.group(1) != null) { // a user variable: the value of its expression (NULL: none)
					try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("SELECT " + withVariables(m.group(4)))) {
						Object result = rs.next() ? rs.getObject(1) : null;
						if (result == null)
							userVariables.remove(m.group(3).toLowerCase());
						else
							userVariables.put(m.group(3).toLowerCase(), result);
					}
					continue;
				}
				if (!variables.isModifiable(m.group(3)))
					return error((byte) 1, 1238, Messages.format("The variable '{0}' cannot be set.", m.group(3)));
				("global".equalsIgnoreCase(m.group(2)) ? globalVariables : variables).set(m.group(3), value);
			}
			return ok(0);
		}

		// SHOW [GLOBAL|SESSION] VARIABLES [LIKE 'x'], SHOW WARNINGS, and the SHOW forms of SHOW (the driver's metadata)
		private ResultSetData show(String what) throws Exception {
			Matcher m = Pattern.compile("(?:(GLOBAL|SESSION)\\s+)?VARIABLES(?:\\s+LIKE\\s+'([^']*)')?", Pattern.CASE_INSENSITIVE).matcher(what);
			ResultSetData data;
			if (m.matches()) {
				SessionVariables vars = "GLOBAL".equalsIgnoreCase(m.group(1)) ? globalVariables : variables;
				data = new ResultSetData(ResultSetColumnDefs.VARIABLES_COLUMNS, false);
				String[] names = vars.names();
				Arrays.sort(names);
				for (String name : names)
					if (like(name, m.group(2)))
						data.addRow(new Object[] { name, vars.get(name) });
				return data;
			}
			if (what.equalsIgnoreCase("WARNINGS"))
				return new ResultSetData(ResultSetColumnDefs.WARNING_COLUMNS, false);
			m = Pattern.compile("(PROCEDURE|FUNCTION)\\s+STATUS(?:\\s+LIKE\\s+'([^']*)'|\\s+WHERE\\s+Db\\s*=\\s*'([^']*)'(?:\\s+AND\\s+Name\\s+LIKE\\s+'([^']*)')?)?"
					+ "|CREATE\\s+PROCEDURE\\s+(?:`?(\\w*)`?\\.)?`?(\\w+)`?", Pattern.CASE_INSENSITIVE).matcher(what);
			if (m.matches())
				return routines(m);
			m = SHOW.matcher(what);
			if (!m.matches())
				return null;
			String kind = m.group(2).toUpperCase().replaceAll("\\s+", " "), pattern = m.group(6);
			String table = m.group(3) == null ? null : m.group(3).replaceAll("^`(.*)`$", "$1");
			String db = m.group(4) != null ? m.group(4).replaceAll("^`(.*)`$", "$1") : table != null && kind.startsWith("TABLE") ? table : currentDatabase;
			if (table != null && table.indexOf('.') > 0 && !kind.startsWith("TABLE")) { // db.table
				db = table.substring(0, table.indexOf('.'));
				table = table.substring(table.indexOf('.') + 1);
			}
			if (kind.equals("CREATE TABLE") && table == null && m.group(5) != null)
				table = m.group(5).replaceAll("^`(.*)`$", "$1");
			boolean schema = SchemaReader.SCHEMA.equalsIgnoreCase(db);
			java.sql.Connection source = schema ? connection : connections.get(db.toLowerCase()); // the metadata of the database named
			if (source == null)
				throw new UnknownDatabase(Messages.format("Unknown database '{0}'.", db));
			if (kind.equals("DATABASES") || kind.equals("SCHEMAS")) {
				data = new ResultSetData(ResultSetColumnDefs.schemataMetadata("SCHEMA_NAME", "Database", "SCHEMA_NAME", 33), false);
				java.util.List<String> names = new java.util.ArrayList<String>(databases.keySet());
				names.add(0, SchemaReader.SCHEMA);
				for (String name : names)
					if (like(name, pattern))
						data.addRow(new Object[] { name });
			} else if (kind.equals("TABLES") || kind.equals("TABLE STATUS")) {
				boolean status = kind.equals("TABLE STATUS");
				data = new ResultSetData(status ? ResultSetColumnDefs.TABLES_COLUMNS
						: ResultSetColumnDefs.tableNamesMetadata(m.group(1) != null, "TABLE_NAME", "Tables_in_" + (schema ? SchemaReader.SCHEMA : db), "TABLE_NAME"), false);
				if (schema)
					for (String name : SchemaReader.VIEWS.keySet())
						addTable(data, status, name, "SYSTEM VIEW", null, pattern);
				else
					try (ResultSet rs = source.getMetaData().getTables(null, null, "%", null)) {
						while (rs.next())
							addTable(data, status, rs.getString("TABLE_NAME"), "VIEW".equalsIgnoreCase(rs.getString("TABLE_TYPE")) ? "VIEW" : "BASE TABLE", rs.getString("REMARKS"), pattern);
					}
			} else if (kind.equals("COLLATION")) {
				data = new ResultSetData(ResultSetColumnDefs.COLLATION_COLUMNS, false);
				java.util.Set<String> names = new java.util.HashSet<String>();
				for (CharsetInfo c : Charsets.TABLE)
					if (like(c.getName() + "_general_ci", pattern) && !c.getName().equals("binary") && names.add(c.getName()))
						data.addRow(new Object[] { c.getName() + "_general_ci", c.getName(), c.getId(), c.getId() == 33 ? "Yes" : "", "Yes", 1 });
			} else if (kind.equals("ENGINES")) {
				data = new ResultSetData(ResultSetColumnDefs.ENGINES_COLUMNS, false);
				data.addRow(new Object[] { "SharePoint", "DEFAULT", "Microsoft SharePoint lists through the JDBC driver", "NO", "NO", "NO" });
			} else {
				if (table == null)
					throw ErrorFactory.create(Messages.format("Syntax error."));
				java.util.List<Object[]> columns = new java.util.ArrayList<Object[]>(); // name, type, null, key, default, remarks
				java.util.Set<String> keys = new java.util.HashSet<String>();
				try (ResultSet rs = source.getMetaData().getPrimaryKeys(null, null, table)) {
					while (rs.next())
						keys.add(rs.getString("COLUMN_NAME"));
				}
				try (ResultSet rs = source.getMetaData().getColumns(null, null, table, "%")) {
					while (rs.next())
						columns.add(new Object[] { rs.getString("COLUMN_NAME"), typeName(rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE")),
								rs.getInt("NULLABLE") == 0 ? "NO" : "YES", keys.contains(rs.getString("COLUMN_NAME")) ? "PRI" : "", rs.getString("COLUMN_DEF"), rs.getString("REMARKS") });
				}
				if (columns.isEmpty())
					throw ErrorFactory.create(Messages.format("The table '{0}' cannot be found.", table));
				if (kind.equals("CREATE TABLE")) {
					StringBuilder create = new StringBuilder("CREATE TABLE `" + table + "` (");
					for (Object[] c : columns)
						create.append("\n  `").append(c[0]).append("` ").append(c[1]).append("NO".equals(c[2]) ? " NOT NULL" : "").append(",");
					for (String key : keys)
						create.append("\n  PRIMARY KEY (`").append(key).append("`),");
					create.setLength(create.length() - 1);
					data = new ResultSetData(ResultSetColumnDefs.TABLE_COLUMNS, false);
					data.addRow(new Object[] { table, create.append("\n)").toString() });
				} else if (kind.startsWith("INDEX") || kind.equals("KEYS")) {
					data = new ResultSetData(ResultSetColumnDefs.STATISTICS_COLUMNS, false);
					int seq = 1;
					for (Object[] c : columns)
						if ("PRI".equals(c[3]))
							data.addRow(new Object[] { table, 0, "PRIMARY", seq++, c[0], "A", null, null, null, "", "BTREE", "", "" });
				} else {
					boolean full = m.group(1) != null;
					data = new ResultSetData(ResultSetColumnDefs.columnsMetadata(full), false);
					for (Object[] c : columns)
						if (like((String) c[0], pattern))
							data.addRow(full ? new Object[] { c[0], c[1], ((String) c[1]).matches("(var)?char.*|text") ? "utf8_general_ci" : null, c[2], c[3], c[4], "", "select,insert,update,references", c[5] == null ? "" : c[5] }
									: new Object[] { c[0], c[1], c[2], c[3], c[4], "" });
				}
			}
			return data;
		}

		// SHOW PROCEDURE STATUS [LIKE 'x' | WHERE Db = 'd' [AND Name LIKE 'x']] and SHOW CREATE PROCEDURE [d.]name: the procedures of
		// the session's databases as RoutineListBuilder lists them (Db '' or none: the current database); SHOW FUNCTION STATUS: none
		private ResultSetData routines(Matcher m) throws Exception {
			boolean create = m.group(1) == null;
			String db = create ? StringUtils.valueOrDefault(m.group(5), "") : m.group(3), name = create ? m.group(6) : m.group(4) != null ? m.group(4) : m.group(2);
			String[] labels = { "Procedure", "sql_mode", "Create Procedure", "character_set_client", "collation_connection", "Database Collation" };
			MySqlColumnDefinition[] columns = create ? new MySqlColumnDefinition[labels.length] : ResultSetColumnDefs.ROUTINE_COLUMNS;
			for (int i = 0; create && i < labels.length; i++)
				columns[i] = ResultSetColumnDefs.stringColumnMetadata(labels[i])[0];
			ResultSetData data = new ResultSetData(columns, false);
			if ("FUNCTION".equalsIgnoreCase(m.group(1)))
				return data;
			db = "".equals(db) ? currentDatabase : db;
			DataSourceInfo named = new DataSourceInfo(); // the databases asked for
			for (DatabaseEntry d : dataSource.databases)
				if (db == null || db.equalsIgnoreCase(d.name))
					named.databases.add(d);
			MetadataSession session = new MetadataSession(null, named, null, new Hashtable<String, TableInfo>(), host, logger);
			for (PropertyBag row : ((RowListResult) new RoutineListBuilder(session, null).buildResult()).getRows()) {
				if (create ? !name.equalsIgnoreCase(row.get("name")) : !like(row.get("name"), name))
					continue;
				row.put("procedure", row.get("name"));
				row.put("create_procedure", "CREATE PROCEDURE `" + row.get("name") + "`(" + row.get("param_list") + ")\r\n" + row.get("body"));
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = row.get(columns[i].getName().toLowerCase().replace(' ', '_'));
				data.addRow(values);
			}
			return data;
		}

		private void addTable(ResultSetData data, boolean status, String name, String type, String comment, String pattern) {
			if (!like(name, pattern))
				return;
			if (status)
				data.addRow(new Object[] { name, "SharePoint", 10, "Dynamic", null, null, null, null, null, null, null, null, null, null, "utf8_general_ci", null, "", comment == null ? "" : comment });
			else
				data.addRow(data.getColumnCount() == 1 ? new Object[] { name } : new Object[] { name, type });
		}

		private MySqlColumnDefinition[] columns(ResultSetMetaData md) throws Exception {
			MySqlColumnDefinition[] columns = new MySqlColumnDefinition[md.getColumnCount()];
			for (int i = 1; i <= columns.length; i++) {
				int type = MySqlTypes.fromTypeCode(md.getColumnType(i));
				boolean text = type == 253;
				int length = Math.max(md.getPrecision(i), md.getColumnDisplaySize(i));
				int decimals = type == 246 ? md.getScale(i) : type == 4 || type == 5 ? 31 : 0;
				String table = StringUtils.valueOrDefault(md.getTableName(i), "");
				columns[i - 1] = new MySqlColumnDefinition(md.getColumnLabel(i), table, table, md.getColumnLabel(i), md.getColumnName(i),
						text ? charsetOf(SessionVariables.characterSetResults).getId() : 63, text ? Math.min(length, Integer.MAX_VALUE / 4) * Math.max(1, charsetOf(SessionVariables.characterSetResults).getMaxCharLength()) : length, type, type == 252 ? 0x80 : 0, decimals); // bytes: characters in the results' charset
			}
			return columns;
		}

		// the result set packets: column count, column definitions and EOF, rows, EOF
		private void writeResult(OutputStream out, ResultSetData data) throws Exception {
			byte seq = 1;
			out.write(PacketWriter.createResultSetHeaderPacket(new PacketBuffer(), seq++, data.getColumnCount(), null));
			out.write(PacketWriter.createFieldPackets(seq, data, false, charset(), 0));
			seq += data.getColumnCount() + 1;
			for (int row = 0; row < data.getRowCount(); row++) {
				PacketBuffer packet = new PacketBuffer();
				data.moveTo(row); // binary rows read the current row
				PacketWriter.writeResultSetRows(packet, data, row, charset());
				out.write(PacketWriter.wrapPacket(packet, seq++));
			}
			send(out, PacketWriter.createEofPacket(new PacketBuffer(), seq, 0, 2, false));
		}

		// COM_FIELD_LIST: the table's column definitions with their defaults, and EOF
		private void fieldList(OutputStream out, String argument) throws Exception {
			String table = argument.indexOf('\0') >= 0 ? argument.substring(0, argument.indexOf('\0')) : argument;
			PacketBuffer packet = new PacketBuffer(), field = new PacketBuffer();
			byte seq = 1;
			try (ResultSet rs = connection.getMetaData().getColumns(null, null, table, "%")) {
				while (rs.next()) {
					int type = MySqlTypes.fromTypeCode(rs.getInt("DATA_TYPE"));
					MySqlColumnDefinition column = new MySqlColumnDefinition(rs.getString("COLUMN_NAME"), table, table, rs.getString("COLUMN_NAME"), rs.getString("COLUMN_NAME"),
							type == 253 ? charsetOf(SessionVariables.characterSetResults).getId() : 63, Math.max(rs.getInt("COLUMN_SIZE"), 0), type, rs.getInt("NULLABLE") == 0 ? 1 : 0, 0);
					packet.writeBytes(PacketWriter.createFieldPacket(field, seq++, column, backendDatabase, true, charset()));
					field.reset();
				}
			}
			if (seq == 1) {
				send(out, error((byte) 1, 1146, Messages.format("The table '{0}' cannot be found.", table)));
				return;
			}
			packet.writeBytes(PacketWriter.createEofPacket(field, seq, 0, 2, false));
			send(out, packet.toByteArray());
		}

		// COM_STMT_PREPARE: the statement's id and one parameter definition a '?' (its columns come with each execution)
		private void prepare(OutputStream out, String sql) throws Exception {
			int statement = lastId.incrementAndGet(), count = 0;
			Matcher m = Pattern.compile("'(?:[^'\\\\]|\\\\.|'')*'|\"[^\"]*\"|`[^`]*`|\\?").matcher(sql);
			while (m.find())
				if (m.group().equals("?"))
					count++;
			MySqlColumnDefinition[] parameters = new MySqlColumnDefinition[count];
			for (int i = 0; i < count; i++)
				parameters[i] = new MySqlColumnDefinition("?", "", "", "?", "", 63, 0, 253, 0x80, 0);
			prepared.put(statement, sql);
			send(out, PacketWriter.createPreparedFieldPackets((byte) 1, new ParameterMetadata(statement, new MySqlColumnDefinition[0], parameters), false, charset(), statement));
		}

		// COM_STMT_EXECUTE: the parameter values (binary) in place of the '?' of the statement, its rows binary
		private void execute(OutputStream out, byte[] packet) throws Exception {
			String sql = prepared.get(intAt(packet, 5));
			if (sql == null) {
				send(out, error((byte) 1, 1243, Messages.format("The statement is not prepared.")));
				return;
			}
			Matcher m = Pattern.compile("'(?:[^'\\\\]|\\\\.|'')*'|\"[^\"]*\"|`[^`]*`|\\?").matcher(sql);
			java.util.List<String> parts = new java.util.ArrayList<String>();
			int last = 0;
			while (m.find())
				if (m.group().equals("?")) {
					parts.add(sql.substring(last, m.start()));
					last = m.end();
				}
			int count = parts.size(), nulls = 14, pos = 14 + (count + 7) / 8, statement = intAt(packet, 5);
			int[] types = parameterTypes.get(statement); // as bound by an earlier execution, unless bound anew
			if (count > 0 && packet[pos++] == 1) {
				types = new int[count];
				for (int i = 0; i < count; i++, pos += 2)
					types[i] = (packet[pos] & 0xff) | (packet[pos + 1] & 0xff) << 8;
				parameterTypes.put(statement, types);
			}
			StringBuilder text = new StringBuilder();
			java.nio.ByteBuffer values = java.nio.ByteBuffer.wrap(packet, pos, packet.length - pos).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < count; i++) {
				text.append(parts.get(i));
				java.io.ByteArrayOutputStream sent = longData.remove(statement + "/" + i); // not in the packet: sent with COM_STMT_SEND_LONG_DATA
				if (sent != null)
					text.append(literal(new String(sent.toByteArray(), charsetOf(SessionVariables.characterSetClient).getCharset()).replace("\\", "\\\\")));
				else if ((packet[nulls + i / 8] >> (i % 8) & 1) != 0 || types == null)
					text.append("NULL");
				else
					text.append(binaryValue(types[i] & 0xff, values));
			}
			query(out, text.append(sql.substring(last)).toString(), new MySqlColumnDefinition[0]);
		}

		private final Hashtable<Integer, int[]> parameterTypes = new Hashtable<Integer, int[]>();
		private final Hashtable<String, java.io.ByteArrayOutputStream> longData = new Hashtable<String, java.io.ByteArrayOutputStream>(); // "statement/parameter"

		// a binary protocol value as a SQL literal
		private String binaryValue(int type, java.nio.ByteBuffer in) {
			switch (type) {
			case 1:
				return "" + in.get();
			case 2:
			case 13:
				return "" + in.getShort();
			case 3:
			case 9:
				return "" + in.getInt();
			case 8:
				return "" + in.getLong();
			case 4:
				return "" + in.getFloat();
			case 5:
				return "" + in.getDouble();
			case 7:
			case 10:
			case 12: {
				int length = in.get(), year = length >= 4 ? in.getShort() : 0, month = length >= 4 ? in.get() : 0, day = length >= 4 ? in.get() : 0;
				int hour = length >= 7 ? in.get() : 0, minute = length >= 7 ? in.get() : 0, second = length >= 7 ? in.get() : 0, micros = length >= 11 ? in.getInt() : 0;
				return String.format("'%04d-%02d-%02d %02d:%02d:%02d%s'", year, month, day, hour, minute, second, micros > 0 ? String.format(".%06d", micros) : "");
			}
			case 11: {
				int length = in.get();
				boolean negative = length > 0 && in.get() == 1;
				int days = length >= 8 ? in.getInt() : 0, hour = length >= 8 ? in.get() : 0, minute = length >= 8 ? in.get() : 0, second = length >= 8 ? in.get() : 0;
				if (length >= 12)
					in.getInt();
				return String.format("'%s%02d:%02d:%02d'", negative ? "-" : "", days * 24 + hour, minute, second);
			}
			default: {
				int first = in.get() & 0xff;
				long length = first < 0xfb ? first : first == 0xfc ? in.getShort() & 0xffff : first == 0xfd ? (in.getShort() & 0xffff) | (in.get() & 0xff) << 16 : in.getLong();
				byte[] bytes = new byte[(int) length];
				in.get(bytes);
				String value = new String(bytes, charsetOf(SessionVariables.characterSetClient).getCharset()); // the client's text
				return type == 246 ? value : literal(value.replace("\\", "\\\\"));
			}
			}
		}

		private byte[] ok(int affectedRows) {
			return PacketWriter.createOkPacket((byte) 1, affectedRows, 0, 0, "", false, charset());
		}

		private byte[] error(byte seq, int code, String message) {
			return PacketWriter.createErrorPacket(seq, new ErrorInfo(ErrorCategory.CORE, code, code == ErrorInfo.UNKNOWN_DATABASE.getCode() ? ErrorInfo.UNKNOWN_DATABASE.getSqlState() : "HY000", message), charset());
		}

		// the Java charset of character_set_results (UTF-8 when not a known one)
		private Charset charset() {
			return charsetOf(SessionVariables.characterSetResults).getCharset();
		}

		// the character set a variable names (character_set_results, character_set_client); utf8 when not a known one
		private Charsets charsetOf(String variable) {
			for (CharsetInfo c : Charsets.TABLE)
				if (c.getName().equalsIgnoreCase(variables.get(variable)))
					return c;
			return Charsets.fromIndex(33);
		}

		// a whole packet: header (payload length, sequence id) and payload
		private byte[] readPacket(DataInputStream in) throws Exception {
			byte[] header = new byte[4];
			in.readFully(header);
			PacketHeader parsed = PacketHeader.parse(header, DataStreamUtil.MAX_UINT24);
			byte[] packet = Arrays.copyOf(header, parsed.length);
			in.readFully(packet, 4, parsed.length - 4);
			return packet;
		}

		private void send(OutputStream out, byte[] data) throws IOException {
			out.write(data);
			out.flush();
		}

		@Override
		public String getAddress(Object host) {
			return socket.getInetAddress().getHostAddress();
		}

		@Override
		public int getPort(Object host) {
			return socket.getPort();
		}

		@Override
		public ServerConfig findUser(String host) {
			return serverConfig;
		}

		@Override
		public DiagnosticLogger getLogger() {
			return backend == null ? null : backend.getConnection().getLogger();
		}

		@Override
		public ClientConnection getClientConnection() {
			return backend == null ? null : backend.getConnection();
		}

		@Override
		public String getProperty(String name) {
			return backend == null ? null : backend.getConnection().getProperty(name);
		}

		@Override
		public boolean getBoolean(String name, boolean defaultValue) {
			return backend == null ? defaultValue : backend.getConnection().getBoolean(name, defaultValue);
		}

		@Override
		public Object getOption(AttributeKey key) {
			return backend == null ? null : backend.getConnection().getOption(key);
		}

		@Override
		public Context getSessionContext() {
			return backend == null ? null : backend.getConnection().getSessionContext();
		}
	}
	// a value as a quoted SQL string
	static String literal(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	// SQL LIKE (% and _, \\ escaping) ignoring case; no pattern matches all
	static boolean like(String name, String pattern) {
		return LikePattern.matches(name, pattern, false);
	}

	// the MySQL column type of a JDBC type and size
	static String typeName(int jdbcType, int size) {
		switch (MySqlTypes.fromTypeCode(jdbcType)) {
		case 1: return "tinyint(1)";
		case 2: return "smallint";
		case 3: return "int";
		case 8: return "bigint";
		case 4: return "float";
		case 5: return "double";
		case 246: return "decimal";
		case 10: return "date";
		case 11: return "time";
		case 12: return "datetime";
		case 252: return "longblob";
		default: return size > 0 && size < 65536 ? "varchar(" + size + ")" : "text";
		}
	}

	// the little-endian 4-byte integer at offset
	static int intAt(byte[] packet, int offset) {
		return (packet[offset] & 0xff) | (packet[offset + 1] & 0xff) << 8 | (packet[offset + 2] & 0xff) << 16 | (packet[offset + 3] & 0xff) << 24;
	}

	// TLS on a session's socket through SecureChannelHandler: the bytes read from the socket go to the channel and
	// what it decrypts is read from input(); what is written to output() goes out encrypted
	static class TlsTransport extends TlsServerContext implements DataHandler {
		private final InputStream raw;
		private final OutputStream rawOut;
		private final SecureChannelHandler channel;
		private final java.io.ByteArrayOutputStream plain = new java.io.ByteArrayOutputStream();
		private byte[] pending = new byte[0];
		private int position;

		TlsTransport(Socket socket, String id, String keystore, String password) throws Exception {
			raw = socket.getInputStream();
			rawOut = socket.getOutputStream();
			setCertificate(2, keystore, password, "*");
			channel = new SecureChannelHandler(id, this);
			channel.setHandler(this);
			channel.start();
		}

		@Override
		public void send(String id, byte[] data, int offset, int length) throws TlsException {
			try {
				rawOut.write(data, offset, length);
				rawOut.flush();
			} catch (IOException e) {
				throw new TlsException(e.getMessage());
			}
		}

		@Override
		public void handle(byte[] data, int offset, int length) {
			plain.write(data, offset, length);
		}

		InputStream input() {
			return new InputStream() {
				@Override
				public int read() throws IOException {
					while (position >= pending.length) {
						byte[] chunk = new byte[16384];
						int n = raw.read(chunk);
						if (n < 0)
							return -1;
						try {
							channel.processHandshake(chunk, 0, n);
						} catch (TlsException e) {
							throw new IOException(e.getMessage(), e);
						}
						pending = plain.toByteArray();
						plain.reset();
						position = 0;
					}
					return pending[position++] & 0xff;
				}
			};
		}

		OutputStream output() {
			return new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] data, int offset, int length) throws IOException {
					try {
						channel.receiveData(data, offset, length);
					} catch (TlsException e) {
						throw new IOException(e.getMessage(), e);
					}
				}
			};
		}
	}

	// a database that the configuration does not name (MySQL's error 1049)
	static class UnknownDatabase extends Exception {
		UnknownDatabase(String message) {
			super(message);
		}
	}
}
