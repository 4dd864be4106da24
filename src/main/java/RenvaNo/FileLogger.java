package RenvaNo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

// The log file of a connection (Logfile): the messages up to its Verbosity (1: the queries and their errors; 2: the HTTP
// requests and response statuses; 3: their headers and bodies), of the modules LogModules names (the first part of the message
// category, such as Query or HTTP; all when empty). A file past MaxLogFileSize is moved to FILE.1 (the older ones to FILE.2...) and a new one
// begun; MaxLogFileCount old files are kept (all when it is negative).
public class FileLogger implements DiagnosticLogger, LineLogger {
	public static final LogCategory HTTP = Messages.DEFAULT.resolve("HTTP");
	private final File file;
	private final int verbosity;
	private final String[] modules;
	private final long maxSize;
	private final int maxCount;

	public FileLogger(ClientConnection connection) {
		file = new File(connection.getProperty("Logfile"));
		verbosity = connection.getInt("Verbosity", 1);
		modules = StringUtils.isNullOrEmpty(connection.getProperty("LogModules")) ? new String[0] : connection.getProperty("LogModules").split("\\s*[;,]\\s*");
		maxSize = toBytes(connection.getProperty("MaxLogFileSize"));
		maxCount = connection.getInt("MaxLogFileCount", -1);
	}

	// 100MB, 10 KB, 5000: a size in bytes (0 when unset: no limit)
	private static long toBytes(String size) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\s*(\\d+)\\s*([KMG]?)B?\\s*").matcher(size == null ? "" : size);
		return m.matches() ? Long.parseLong(m.group(1)) << (10 * " KMG".indexOf(m.group(2).isEmpty() ? " " : m.group(2).toUpperCase())) : 0;
	}

	public String getFile() {
		return file.getPath();
	}

	public int getLevel() {
		return verbosity;
	}

	public boolean isEnabled(int level, CategoryPath info) {
		if (level > verbosity)
			return false;
		if (modules.length == 0 || info == null)
			return true;
		String module = info.getPath().split("[.\\[]")[0];
		for (String m : modules)
			if (m.equalsIgnoreCase(module))
				return true;
		return false;
	}

	public void log(int level, CategoryPath info, String message, Object... args) {
		if (isEnabled(level, info))
			log(level, (info == null ? "" : "[" + info.getPath() + "] ") + (args == null || args.length == 0 ? message : ErrorFactory.format(message, args)));
	}

	public void logThrowable(int level, CategoryPath info, Throwable t) {
		if (t instanceof ChainedException && level == 1)
			((ChainedException) t).logTo(this, info);
		else if (isEnabled(level, info))
			logError(level, (info == null ? "" : "[" + info.getPath() + "] ") + StringUtils.getStackTraceString(t));
	}

	public synchronized void log(int severity, String data) {
		try {
			if (maxSize > 0 && file.length() >= maxSize)
				roll();
			if (file.getAbsoluteFile().getParentFile() != null)
				file.getAbsoluteFile().getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file, true)) {
				out.write((java.time.LocalDateTime.now() + "\t" + severity + "\t" + data + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// a log that can't be written does not stop the connection
		}
	}

	public void logError(int severity, String data) {
		log(severity, "Error: " + data);
	}

	public void logWithDetail(int severity, String data, String details) {
		log(severity, data + System.lineSeparator() + details);
	}

	// the full file becomes FILE.1 (the older ones FILE.2, FILE.3...); those past MaxLogFileCount go
	private void roll() {
		int n = 1;
		while (new File(file.getPath() + "." + n).exists())
			n++;
		for (int i = n - 1; i >= 1; i--) {
			File old = new File(file.getPath() + "." + i);
			if (maxCount >= 0 && i >= maxCount)
				old.delete();
			else
				old.renameTo(new File(file.getPath() + "." + (i + 1)));
		}
		if (maxCount == 0)
			file.delete();
		else
			file.renameTo(new File(file.getPath() + ".1"));
	}

	// the logger a request context carries (SharePointDataProvider sets the connection's as "logger")
	public static DiagnosticLogger of(RequestContext context) {
		Object logger = context == null ? null : context.getAttribute("logger");
		return logger instanceof DiagnosticLogger ? (DiagnosticLogger) logger : null;
	}

	// an HTTP request (method and URL at verbosity 2; headers and body at 3)
	public static void logRequest(DiagnosticLogger log, String method, String url, Map<String, String> headers, byte[] body) {
		if (log == null || !log.isEnabled(2, HTTP))
			return;
		log.log(2, HTTP, "Request: " + method + " " + url);
		headers = new java.util.LinkedHashMap<String, String>(headers);
		headers.replaceAll((name, value) -> name.equalsIgnoreCase("Authorization") || name.equalsIgnoreCase("Cookie") ? "[hidden]" : value); // no credentials in the log
		if (log.isEnabled(3, HTTP))
			log.log(3, HTTP, "Request headers: " + headers + (body == null ? "" : System.lineSeparator() + "Request body:" + System.lineSeparator() + new String(body, StandardCharsets.UTF_8)
					.replaceAll("(?i)(<(\\w+:)?password>)[^<]*", "$1[hidden]").replaceAll("(?i)\\b((password|client_secret)=)[^&\\s]*", "$1[hidden]")));
	}

	// its response (status at verbosity 2; the body at 3)
	public static void logResponse(DiagnosticLogger log, String url, int status, String body) {
		if (log == null || !log.isEnabled(2, HTTP))
			return;
		log.log(2, HTTP, "Response: " + status + " from " + url);
		if (log.isEnabled(3, HTTP) && body != null)
			log.log(3, HTTP, "Response body:" + System.lineSeparator() + body);
	}
}
