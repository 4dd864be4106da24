package RenvaNo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

// Small value/name helpers used by the script and rendering classes.
public class TypeHelper {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	// empty values become null
	public static String normalizeValue(String s) {
		return isEmpty(s) ? null : s;
	}

	// case-insensitive match with '*' (any run) and '?' (one char)
	public static boolean matchesWildcard(String value, String wildcard) {
		if (value == null || wildcard == null)
			return false;
		StringBuilder re = new StringBuilder();
		for (char c : wildcard.toCharArray()) {
			if (c == '*')
				re.append(".*");
			else if (c == '?')
				re.append('.');
			else
				re.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}

	// an error code against a catch pattern: '*', a wildcard, or a comma separated list of them
	public static boolean matches(Object code, String pattern) {
		if (isEmpty(pattern) || pattern.trim().equals("*"))
			return true;
		String text = code == null ? "" : code.toString();
		for (String p : StringUtils.split(pattern, true, ","))
			if (matchesWildcard(text, p))
				return true;
		return false;
	}

	public static String getStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	// prefixes each special character (and the escape character) with the escape character
	public static String escape(String s, char[] special, char escapeChar) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			boolean esc = c == escapeChar;
			for (char sc : special)
				esc |= c == sc;
			if (esc)
				sb.append(escapeChar);
			sb.append(c);
		}
		return sb.toString();
	}

	public static String normalizePath(String path) {
		return StringUtils.normalizePath(path);
	}

	// a name of the form namespace#local
	public static NameParser parseName(String name) {
		return new NameParser(name);
	}

	// the accessor reading the named value of a row; null for an empty name or a wildcard, which names no single value
	public static ColumnAccessor getAccessor(String name) {
		if (isEmpty(name) || name.indexOf('*') >= 0 || name.indexOf('?') >= 0)
			return null;
		return new ColumnAccessor(name);
	}

	// text of a classpath resource
	public static String readResourceText(String name) {
		InputStream in = TypeHelper.class.getClassLoader().getResourceAsStream(StringUtils.trimChars(name, "/"));
		try {
			if (in == null)
				throw new FileNotFoundException(name);
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// an output column name "prefix:name" (prefix null without one); null for an empty name
	public static QualifiedName parseColumn(String field) {
		if (isEmpty(field))
			return null;
		int colon = field.indexOf(':');
		return colon < 0 ? new QualifiedName(null, null, field, null) : new QualifiedName(null, null, field.substring(colon + 1), field.substring(0, colon));
	}

	// whether the request's @options flags (comma separated) include the flag
	public static boolean hasOption(String flag, RequestOptions options) {
		if (options == null)
			return false;
		for (String f : StringUtils.split(options.flags, true, ","))
			if (f.equalsIgnoreCase(flag))
				return true;
		return false;
	}

	// the path of a resource named relative to a folder ("/..." names are absolute)
	public static String resolvePath(RequestParameters p, String folder, String name) {
		if (name.startsWith("/") || isEmpty(folder))
			return normalizePath(name);
		return normalizePath(folder + "/" + name);
	}
}
