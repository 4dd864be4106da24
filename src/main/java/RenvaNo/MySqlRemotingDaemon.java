package RenvaNo;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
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
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MySQL Remoting daemon: listens on 127.0.0.1 for MySQL clients (protocol 10, mysql_native_password) and runs their
 * queries through the SharePoint driver; INFORMATION_SCHEMA queries run on the session's MysqlSchemaConnection, SET, SHOW
 * and SELECT @@variable are answered from the session's variables.
 *   java RenvaNo.MySqlRemotingDaemon --config FILE [--port 3306]
 * The configuration file is a properties file:
 *   connectionstring=URL=http://host/site;User=...;Password=...   (the driver's connection string)
 *   database=SharePoint                                            (the name clients see; optional)
 *   user.NAME=PASSWORD                                             (one line per MySQL user)
 */
public class MySqlRemotingDaemon {
	private static final Pattern VARIABLE = Pattern.compile("@@(?:(global|session|local)\\.)?(\\w+)(?:\\s+(?:AS\\s+)?(\\w+|`[^`]*`|'[^']*'))?", Pattern.CASE_INSENSITIVE);
	private static final Pattern VARIABLES_SELECT = Pattern.compile("SELECT\\s+(" + VARIABLE + "(?:\\s*,\\s*" + VARIABLE + ")*)(?:\\s+LIMIT\\s+\\d+)?", Pattern.CASE_INSENSITIVE);
	private static final Pattern ASSIGNMENT = Pattern.compile("(?:@@)?(?:(global|session|local)[ .]\\s*)?(\\w+)\\s*(?:=|:=)\\s*(.+)", Pattern.CASE_INSENSITIVE);

	private final String connectionString;
	private final String database;
	private final ServerConfig.UserStore users = new ServerConfig.UserStore();
	private final SessionVariables globalVariables = new SessionVariables(null);
	private final AtomicInteger lastId = new AtomicInteger();
	private final AuthLogger logger = (level, source, message) -> System.out.println((source != null ? "[" + source + "] " : "") + message);

	public MySqlRemotingDaemon(Properties config) throws Exception {
		connectionString = config.getProperty("connectionstring");
		if (StringUtils.isBlank(connectionString))
			throw ErrorFactory.create(Messages.format("The connection string must be specified."));
		database = config.getProperty("database", "SharePoint");
		for (String name : config.stringPropertyNames())
			if (name.startsWith("user."))
				users.add(new UserEntry(name.substring(5), config.getProperty(name)));
	}

	public static void main(String[] args) {
		OptionBuilder builder = new OptionBuilder();
		CliOption help, port, config;
		int listenPort = 3306;
		MySqlRemotingDaemon daemon;
		try {
			help = builder.setLongOpt("help").setDescription(Messages.format("Display this help and exit.")).build();
			port = builder.setLongOpt("port").setSingleArg().setArgName("port").setDescription(Messages.format("The port number to use to listen for TCP/IP connections. The default is 3306.")).build();
			config = builder.setLongOpt("config").setSingleArg().setArgName("file").setDescription(Messages.format("The path of configuration file for the daemon.")).build();
			CliOption[] options = { help, port, config };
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
				if (option != help)
					option.addValue(value != null ? value : i + 1 < args.length ? args[++i] : "");
			}
			if (help.isPresent() || !config.isPresent()) {
				System.out.println(DriverInfo.PRODUCT_NAME + " " + DriverInfo.VERSION);
				for (CliOption o : options)
					System.out.println("  --" + o.getName() + (o == help ? "" : " <" + o.getPrefix() + ">") + "\t" + o.getDefaultValue());
				System.exit(help.isPresent() ? 0 : 1);
			}
			if (port.isPresent())
				listenPort = Integer.parseInt(port.getValues().lastElement());
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(config.getValues().lastElement())) {
				properties.load(in);
			}
			daemon = new MySqlRemotingDaemon(properties);
		} catch (Exception e) {
			System.err.println(Messages.format("The remoting daemon can not be started.") + " " + ErrorTranslator.translate(e));
			System.exit(1);
			return;
		}
		daemon.run(listenPort);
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
		private final SessionVariables variables = globalVariables.copy();
		private final ServerConfig serverConfig = new ServerConfig();
		private MySqlConnection backend;
		private java.sql.Connection connection;
		private String currentDatabase;
		private final DataSourceInfo dataSource = new DataSourceInfo();

		Session(Socket socket, int id) {
			this.socket = socket;
			this.id = id;
			this.host = "" + id;
			serverConfig.userStore = users;
			serverConfig.connectionFactory = new LazyConnectionFactory(dataSource, logger);
		}

		@Override
		public void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = new BufferedOutputStream(s.getOutputStream());
				logger.log(2, host, Messages.format("Incoming connection request from: {0}:{1}.", getAddress(host), "" + getPort(host)));
				AuthHandshake auth = new AuthHandshake(host, serverConfig, this);
				auth.setLogger(logger);
				send(out, auth.createHandshake(0, id, false, false));
				byte[] reply = auth.handleHandshakeResponse(readPacket(in), variables, () -> {
					throw new IOException("SSL is not supported.");
				});
				if (auth.getState() == AuthState.AuthSwitch) {
					send(out, reply);
					reply = auth.handleAuthSwitchResponse(readPacket(in));
				}
				if (auth.getState() == AuthState.Authenticated) {
					try {
						backend = (MySqlConnection) new MySqlConnectionFactory().createConnection(auth.getUsername(), "SharePoint", connectionString, null);
						connection = new cdata.jdbc.sharepoint.SharePointConnection(backend.getConnection());
						DatabaseEntry entry = new DatabaseEntry(database, new DriverSchemaProvider(backend.getConnection()));
						dataSource.databases.add(entry);
						dataSource.schemas.add(entry);
						currentDatabase = auth.getDatabase();
						if (serverConfig.connection != null)
							serverConfig.connection.open();
					} catch (Exception e) {
						reply = error(reply[3], 1045, ErrorTranslator.translate(e));
					}
				}
				send(out, reply);
				if (connection == null)
					return;
				while (true) {
					byte[] packet = readPacket(in);
					int command = packet.length > 4 ? packet[4] & 0xff : 0x01;
					String argument = new String(packet, 5, Math.max(0, packet.length - 5), charset());
					if (command == 0x01)
						return;
					if (command == 0x0e)
						send(out, ok(0));
					else if (command == 0x02)
						send(out, initDatabase(argument.trim()));
					else if (command == 0x03)
						query(out, argument);
					else
						send(out, error((byte) 1, 1047, Messages.format("The command '{0}' is not supported.", "" + command)));
				}
			} catch (Exception e) {
				logger.log(0, host, ErrorTranslator.translate(e));
			} finally {
				try {
					if (connection != null)
						connection.close();
				} catch (Exception e) {
				}
			}
		}

		private byte[] initDatabase(String name) {
			if (!name.equalsIgnoreCase(database) && !name.equalsIgnoreCase(SchemaReader.SCHEMA))
				return error((byte) 1, 1049, Messages.format("Unknown database '{0}'.", name));
			currentDatabase = name;
			return ok(0);
		}

		private void query(OutputStream out, String sql) throws Exception {
			long start = System.currentTimeMillis();
			sql = sql.replaceAll("^\\s*(/\\*.*?\\*/\\s*)*", "").replaceAll("[\\s;]+$", "");
			try {
				Matcher m = VARIABLES_SELECT.matcher(sql);
				if (sql.regionMatches(true, 0, "SET ", 0, 4)) {
					send(out, set(sql.substring(4).trim()));
					return;
				}
				ResultSetData data = m.matches() ? selectVariables(m.group(1)) : sql.regionMatches(true, 0, "SHOW ", 0, 5) ? show(sql.substring(5).trim()) : null;
				boolean schemaQuery = SchemaReader.SCHEMA.equalsIgnoreCase(currentDatabase)
						|| Pattern.compile("\\bINFORMATION_SCHEMA\\s*\\.", Pattern.CASE_INSENSITIVE).matcher(sql).find();
				if (data == null && schemaQuery) {
					if (!(serverConfig.connection instanceof MysqlSchemaConnection))
						throw ErrorFactory.create(Messages.format("The connection is not open."));
					RowReader reader = (RowReader) ((MysqlSchemaConnection) serverConfig.connection).executeQuery(QueryCommand.parse(sql), null, 0);
					data = new ResultSetData(columns(new ResultSetMetaDataImpl(reader.getColumns())), false);
					while (reader.next()) {
						Object[] row = new Object[data.getColumnCount()];
						for (int i = 0; i < row.length; i++)
							row[i] = reader.getObject(i);
						data.addRow(row);
					}
				} else if (data == null) {
					Statement statement = connection.createStatement();
					try {
						if (!statement.execute(sql)) {
							send(out, ok(statement.getUpdateCount()));
							return;
						}
						ResultSet rs = statement.getResultSet();
						data = new ResultSetData(columns(rs.getMetaData()), false);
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
				send(out, error((byte) 1, 1105, ErrorTranslator.translate(e)));
			}
		}

		// SET NAMES x, SET [GLOBAL|SESSION] name = value, ...: the session's variables; other SET statements are accepted as they are
		private byte[] set(String assignments) {
			if (assignments.regionMatches(true, 0, "NAMES ", 0, 6)) {
				String name = assignments.substring(6).trim().split("\\s+")[0].replaceAll("['\"`]", "");
				variables.set(SessionVariables.characterSetClient, name);
				variables.set(SessionVariables.characterSetConnection, name);
				variables.set(SessionVariables.characterSetResults, name);
				return ok(0);
			}
			for (String assignment : assignments.split(",(?=(?:[^']*'[^']*')*[^']*$)")) {
				Matcher m = ASSIGNMENT.matcher(assignment.trim());
				if (!m.matches())
					continue;
				if (!variables.isModifiable(m.group(2)))
					return error((byte) 1, 1238, Messages.format("The variable '{0}' cannot be set.", m.group(2)));
				variables.set(m.group(2), m.group(3).trim().replaceAll("^'(.*)'$", "$1"));
			}
			return ok(0);
		}

		private ResultSetData selectVariables(String items) {
			Matcher m = VARIABLE.matcher(items);
			java.util.List<ColumnDefinition2> columns = new java.util.ArrayList<ColumnDefinition2>();
			java.util.List<Object> values = new java.util.ArrayList<Object>();
			while (m.find()) {
				String label = m.group(3) != null ? m.group(3).replaceAll("^[`'](.*)[`']$", "$1") : m.group().trim();
				columns.add(ResultSetColumnDefs.columnMetadata(label, 33)[0]);
				values.add(("global".equalsIgnoreCase(m.group(1)) ? globalVariables : variables).get(m.group(2)));
			}
			ResultSetData data = new ResultSetData(columns.toArray(new ColumnDefinition2[0]), false);
			data.addRow(values.toArray());
			return data;
		}

		// SHOW [GLOBAL|SESSION] VARIABLES [LIKE 'x'], SHOW DATABASES, SHOW TABLES, SHOW WARNINGS; null for others (the driver runs them)
		private ResultSetData show(String what) throws Exception {
			Matcher m = Pattern.compile("(?:(GLOBAL|SESSION)\\s+)?VARIABLES(?:\\s+LIKE\\s+'([^']*)')?", Pattern.CASE_INSENSITIVE).matcher(what);
			ResultSetData data;
			if (m.matches()) {
				SessionVariables vars = "GLOBAL".equalsIgnoreCase(m.group(1)) ? globalVariables : variables;
				String like = m.group(2) == null ? ".*" : m.group(2).toLowerCase().replace("%", ".*").replace("_", ".");
				data = new ResultSetData(ResultSetColumnDefs.VARIABLES_COLUMNS, false);
				String[] names = vars.names();
				Arrays.sort(names);
				for (String name : names)
					if (name.matches(like))
						data.addRow(new Object[] { name, vars.get(name) });
			} else if (what.equalsIgnoreCase("DATABASES")) {
				data = new ResultSetData(ResultSetColumnDefs.schemataMetadata("SCHEMA_NAME", "Database", "SCHEMA_NAME", 33), false);
				data.addRow(new Object[] { SchemaReader.SCHEMA });
				data.addRow(new Object[] { database });
			} else if (what.equalsIgnoreCase("TABLES")) {
				data = new ResultSetData(ResultSetColumnDefs.tableNamesMetadata(false, "TABLE_NAME", "Tables_in_" + database, "TABLE_NAME"), false);
				try (ResultSet rs = connection.getMetaData().getTables(null, null, "%", null)) {
					while (rs.next())
						data.addRow(new Object[] { rs.getString("TABLE_NAME") });
				}
			} else if (what.equalsIgnoreCase("WARNINGS")) {
				data = new ResultSetData(ResultSetColumnDefs.WARNING_COLUMNS, false);
			} else {
				data = null;
			}
			return data;
		}

		private ColumnDefinition2[] columns(ResultSetMetaData md) throws Exception {
			ColumnDefinition2[] columns = new ColumnDefinition2[md.getColumnCount()];
			for (int i = 1; i <= columns.length; i++) {
				int type = MySqlTypes.fromTypeCode(md.getColumnType(i));
				boolean text = type == 253;
				int length = Math.max(md.getPrecision(i), md.getColumnDisplaySize(i));
				int decimals = type == 246 ? md.getScale(i) : type == 4 || type == 5 ? 31 : 0;
				String table = StringUtils.valueOrDefault(md.getTableName(i), "");
				columns[i - 1] = new ColumnDefinition2(md.getColumnLabel(i), table, table, md.getColumnLabel(i), md.getColumnName(i),
						text ? 33 : 63, text ? Math.min(length, Integer.MAX_VALUE / 3) * 3 : length, type, type == 252 ? 0x80 : 0, decimals);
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
				PacketWriter.writeResultSetRows(packet, data, row, charset());
				out.write(PacketWriter.wrapPacket(packet, seq++));
			}
			send(out, PacketWriter.createEofPacket(new PacketBuffer(), seq, 0, 2, false));
		}

		private byte[] ok(int affectedRows) {
			return PacketWriter.createOkPacket((byte) 1, affectedRows, 0, 0, "", false, charset());
		}

		private byte[] error(byte seq, int code, String message) {
			return PacketWriter.createErrorPacket(seq, new ErrorInfo(ErrorCategory.CORE, code, message), charset());
		}

		// the Java charset of character_set_results (UTF-8 when not a known one)
		private Charset charset() {
			for (CharsetInfo c : Charsets.TABLE)
				if (c.getName().equalsIgnoreCase(variables.get(SessionVariables.characterSetResults)))
					return c.getCharset();
			return Charsets.DEFAULT;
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
}
