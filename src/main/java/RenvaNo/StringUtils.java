package RenvaNo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
  private static final Locale EMPTY_LOCALE = new Locale("");
  
  public static boolean isEmpty(String obj) {
    return (obj == null || (obj.length() <= 0));
  }
  
  public static boolean equalsNullSafe(String first, String second) {
    if (first == null)
      return (second == null); 
    return first.equals(second);
  }
  
  public static boolean equalsIgnoreCase(String first, String second) {
    return equalsIgnoreCaseLocale(first, second, EMPTY_LOCALE);
  }
  
  public static boolean equalsIgnoreCaseLocale(String first, String second, Locale locale) {
    if (first == null || second == null)
      return (first == null && second == null); 
    if (first.length() != second.length())
      return false; 
    if (locale == null)
      return first.equalsIgnoreCase(second); 
    if (first.equals(second))
      return true; 
    first = first.toLowerCase(locale);
    second = second.toLowerCase(locale);
    if (first.equals(second))
      return true; 
    first = first.toUpperCase(locale);
    second = second.toUpperCase(locale);
    return first.equals(second);
  }
  
  public static int parseInt(String text) {
    return Integer.parseInt(text);
  }
  
  public static String intToString(int value) {
    return Integer.toString(value);
  }
  
  public static String padWithIndex(String prefix, int index) {
    String str = intToString(index);
    if (str.length() == 1)
      str = '0' + str; 
    return prefix + str;
  }
  
  public static String toIdentifier(String name) {
    return sanitizeIdentifier(name, '_');
  }
  
  public static String sanitizeIdentifier(String name, char prefix) {
    if (isEmpty(name))
      return ""; 
    StringBuilder stringBuilder = new StringBuilder();
    char c;
    if ((c = name.charAt(0)) != '_' && !isLetterChar(c))
      stringBuilder.append(prefix); 
    stringBuilder.append(c);
    int length = name.length();
    for (int i = 1; i < length; i++) {
      if (isLetterChar(c = name.charAt(i)) || isDigitCharacter(c) || c == '-' || c == '_' || c == '.') {
        stringBuilder.append(c);
      } else {
        stringBuilder.append('_');
      } 
    } 
    return stringBuilder.toString();
  }
  
  public static boolean isValidDate(String text, String pattern) {
    try {
      SimpleDateFormat simpleDateFormat;
      (simpleDateFormat = new SimpleDateFormat(pattern)).setLenient(false);
      simpleDateFormat.parse(text);
      return true;
    } catch (Throwable throwable) {
      return false;
    } 
  }
  
  public static boolean fileExists(String path) {
    File file = new File(path);
    return file.exists();
  }
  
  public static boolean isLetterChar(char ch) {
    return Character.isLetter(ch);
  }
  
  public static boolean isDigitCharacter(char ch) {
    return Character.isDigit(ch);
  }
  
  // ---- general string helpers used across the driver ----
  public static final String DEFAULT_CHARSET = "UTF-8";
  public static final String LINE_SEPARATOR = System.lineSeparator();
  private static final String PLATFORM_HTTP_PROPERTY = "UsePlatformHTTPClient";

  public static boolean isNullOrEmpty(String s) {
    return isEmpty(s);
  }

  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  public static boolean isNotBlank(String s) {
    return !isBlank(s);
  }

  public static boolean equals(String a, String b) {
    return equalsNullSafe(a, b);
  }

  public static boolean areEqual(String a, String b) {
    return equalsNullSafe(a, b);
  }

  public static boolean isEqual(String a, String b) {
    return equalsNullSafe(a, b);
  }

  public static boolean isEqual(String a, String b, boolean ignoreCase) {
    return ignoreCase ? equalsIgnoreCase(a, b) : equalsNullSafe(a, b);
  }

  public static boolean textEquals(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean textEquals(String a, String b, boolean ignoreCase) {
    return isEqual(a, b, ignoreCase);
  }

  public static boolean sameText(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean matches(String a, String b, boolean ignoreCase) {
    return isEqual(a, b, ignoreCase);
  }

  public static boolean startsWith(String s, String prefix) {
    return startsWith(s, prefix, false);
  }

  public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
    return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean startsWithIgnoreCase(String s, String prefix) {
    return startsWith(s, prefix, true);
  }

  public static boolean startsWithIgnoreCase(String s, String prefix, boolean ignoreCase) {
    return startsWith(s, prefix, ignoreCase);
  }

  public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
    return s != null && suffix != null && s.length() >= suffix.length()
        && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean endsWithIgnoreCase(String s, String suffix) {
    return endsWith(s, suffix, true);
  }

  public static boolean contains(String s, String part, boolean ignoreCase) {
    if (s == null || part == null)
      return false;
    return ignoreCase ? s.toLowerCase(EMPTY_LOCALE).contains(part.toLowerCase(EMPTY_LOCALE)) : s.contains(part);
  }

  public static boolean containsText(String s, String part, boolean ignoreCase) {
    return contains(s, part, ignoreCase);
  }

  public static boolean containsIgnoreCase(String s, String part, boolean ignoreCase) {
    return contains(s, part, ignoreCase);
  }

  public static boolean contains(String[] values, String value) {
    return indexOf(values, value, false) >= 0;
  }

  public static boolean contains(String[] values, String value, boolean ignoreCase) {
    return indexOf(values, value, ignoreCase) >= 0;
  }

  public static boolean containsIgnoreCase(String[] values, String value) {
    return indexOf(values, value, true) >= 0;
  }

  public static boolean containsIgnoreCase(String[] values, String value, boolean ignoreCase) {
    return indexOf(values, value, ignoreCase) >= 0;
  }

  public static boolean containsString(String[] values, String value) {
    return indexOf(values, value, true) >= 0;
  }

  public static boolean containsItem(String[] values, String value) {
    return indexOf(values, value, true) >= 0;
  }

  public static boolean containsValue(String[] values, String value) {
    return indexOf(values, value, false) >= 0;
  }

  public static boolean containsValue(String[] values, String value, boolean ignoreCase) {
    return indexOf(values, value, ignoreCase) >= 0;
  }

  public static boolean containsAny(String[] values, String value) {
    return indexOf(values, value, false) >= 0;
  }

  // true when s contains any of the given parts (case-insensitive)
  public static boolean containsAny(String s, String[] parts) {
    if (parts != null)
      for (String part : parts)
        if (contains(s, part, true))
          return true;
    return false;
  }

  public static boolean isOneOf(String value, String[] values, boolean ignoreCase) {
    return indexOf(values, value, ignoreCase) >= 0;
  }

  // true when a comma/semicolon/space separated option list holds the token
  public static boolean containsToken(String list, String token) {
    if (list == null || token == null)
      return false;
    for (String item : list.split("[,;\\s]+"))
      if (item.equalsIgnoreCase(token))
        return true;
    return false;
  }

  public static int indexOf(String[] values, String value) {
    return indexOf(values, value, true);
  }

  private static int indexOf(String[] values, String value, boolean ignoreCase) {
    if (values != null)
      for (int i = 0; i < values.length; i++)
        if (ignoreCase ? equalsIgnoreCase(values[i], value) : equalsNullSafe(values[i], value))
          return i;
    return -1;
  }

  public static String defaultIfEmpty(String s, String def) {
    return isEmpty(s) ? def : s;
  }

  public static String getOrDefault(String s, String def) {
    return isEmpty(s) ? def : s;
  }

  public static String defaultString(String s, String def) {
    return s == null ? def : s;
  }

  public static String defaultIfNull(String s, String def) {
    return s == null ? def : s;
  }

  public static String orDefault(String s, String def) {
    return s == null ? def : s;
  }

  public static String valueOrDefault(String s, String def) {
    return s == null ? def : s;
  }

  public static String trimOrDefault(String s, String def) {
    return isBlank(s) ? def : s.trim();
  }

  public static String firstNonEmpty(String... values) {
    for (String v : values)
      if (!isEmpty(v))
        return v;
    return null;
  }

  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  // removes the given characters from both ends
  public static String trimChars(String s, String chars) {
    if (s == null || chars == null)
      return s;
    int b = 0, e = s.length();
    while (b < e && chars.indexOf(s.charAt(b)) >= 0)
      b++;
    while (e > b && chars.indexOf(s.charAt(e - 1)) >= 0)
      e--;
    return s.substring(b, e);
  }

  public static String strip(String s, String chars) {
    return trimChars(s, chars);
  }

  public static String stripTrailingSlash(String s, boolean all) {
    if (s == null)
      return null;
    while (s.endsWith("/")) {
      s = s.substring(0, s.length() - 1);
      if (!all)
        break;
    }
    return s;
  }

  // the value, or the fallback when it is empty (SharePointHelper.getInternalColumnName: the internal name, else the column's name)
  public static String stripPrefix(String s, String fallback) {
    return isNullOrEmpty(s) ? fallback : s;
  }

  // removes surrounding double quotes, or surrounding single or double quotes when anyQuote is set; quotes inside stay
  public static String stripQuotes(String s, boolean anyQuote) {
    if (s == null || s.length() < 2)
      return s;
    char c = s.charAt(0);
    if ((c == '"' || anyQuote && c == '\'') && s.charAt(s.length() - 1) == c)
      return s.substring(1, s.length() - 1);
    return s;
  }

  public static String substringFrom(String s, int index) {
    if (s == null)
      return null;
    return index >= s.length() ? "" : s.substring(Math.max(index, 0));
  }

  public static String replaceSuffix(String s, String suffix, String replacement) {
    if (endsWith(s, suffix, true))
      return s.substring(0, s.length() - suffix.length()) + replacement;
    return s;
  }

  public static String toLower(String s) {
    return s == null ? null : s.toLowerCase(EMPTY_LOCALE);
  }

  public static String lowerCase(String s) {
    return toLower(s);
  }

  public static String toLowerCase(String s) {
    return toLower(s);
  }

  public static String toUpperCase(String s) {
    return s == null ? null : s.toUpperCase(EMPTY_LOCALE);
  }

  // lower case without underscores, used to compare list types and field names
  public static String normalize(String s) {
    return s == null ? null : s.toLowerCase(EMPTY_LOCALE).replace("_", "");
  }

  public static String normalizeKey(String s) {
    return s == null ? "" : s.trim().toLowerCase(EMPTY_LOCALE);
  }

  public static String normalizeName(String name) {
    return normalizeName(name, true);
  }

  public static String normalizeName(String name, boolean lowerCase) {
    if (name == null)
      return null;
    name = unescapeName(name.trim());
    return lowerCase ? name.toLowerCase(EMPTY_LOCALE) : name;
  }

  // removes [..], ".." or `..` quoting from an identifier
  public static String unescapeName(String name) {
    if (name == null || name.length() < 2)
      return name;
    char first = name.charAt(0), last = name.charAt(name.length() - 1);
    if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`')) {
      String inner = name.substring(1, name.length() - 1);
      return inner.replace(String.valueOf(last) + last, String.valueOf(last));
    }
    return name;
  }

  // a name made of letters, digits and underscores only
  public static String toSimpleName(String name) {
    if (name == null)
      return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      sb.append(isWordChar(c) ? c : '_');
    }
    return sb.toString();
  }

  // keeps the name readable but replaces characters that break identifiers
  public static String toSafeName(String name) {
    if (name == null)
      return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      sb.append(Character.isISOControl(c) || "[]\"`.".indexOf(c) >= 0 ? '_' : c);
    }
    return sb.toString().trim();
  }

  public static String toIdentifierName(String name) {
    return toSafeName(name);
  }

  public static String toDisplayName(String name) {
    return toSafeName(name);
  }

  // removes characters that SharePoint does not allow in file names
  public static String sanitizeName(String name) {
    if (name == null)
      return null;
    return name.replaceAll("[\"*:<>?/\\\\|]", "").trim();
  }

  public static String normalizeExtension(String ext) {
    if (ext == null)
      return null;
    return trimChars(ext.trim(), ".").toLowerCase(EMPTY_LOCALE);
  }

  // returns name, or name with a numeric suffix, so that it is not in used; records it when add is set
  public static String makeUnique(HashSet<String> used, String name, boolean add) {
    String result = name;
    for (int i = 1; used.contains(normalizeName(result)); i++)
      result = name + "_" + i;
    if (add)
      used.add(normalizeName(result));
    return result;
  }

  public static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  public static boolean isVerbatim(String s) {
    return s != null && s.length() > 1 && (s.charAt(0) == '[' || s.charAt(0) == '"' || s.charAt(0) == '`');
  }

  // XML name encoding of a character, as in Modified_x0020_By
  public static String charCode(int c) {
    return String.format("_x%04x_", c);
  }

  public static String replace(String s, String from, String to) {
    if (s == null || isEmpty(from))
      return s;
    return s.replace(from, to == null ? "" : to);
  }

  public static String replaceIgnoreCase(String s, String from, String to) {
    if (s == null || isEmpty(from))
      return s;
    return Pattern.compile(Pattern.quote(from), Pattern.CASE_INSENSITIVE).matcher(s)
        .replaceAll(Matcher.quoteReplacement(to == null ? "" : to));
  }

  public static String format(String pattern, String[] args) {
    return format(pattern, (Object[]) args);
  }

  // replaces {0}, {1}... with the arguments
  public static String format(String pattern, Object... args) {
    if (pattern == null || args == null)
      return pattern;
    String s = pattern;
    for (int i = 0; i < args.length; i++)
      s = s.replace("{" + i + "}", String.valueOf(args[i]));
    return s;
  }

  public static String formatMessage(String pattern, String[] args) {
    return format(pattern, (Object[]) args);
  }

  public static String join(String separator, String[] values) {
    return join(separator, values, false);
  }

  public static String join(String separator, String[] values, boolean skipEmpty) {
    StringBuilder sb = new StringBuilder();
    if (values != null)
      for (String v : values) {
        if (skipEmpty && isEmpty(v))
          continue;
        if (sb.length() > 0)
          sb.append(separator);
        sb.append(v);
      }
    return sb.toString();
  }

  // the comma separated items of s, trimmed, empty ones skipped
  public static String[] split(String s) {
    String[] parts = split(s, true, ',');
    for (int i = 0; i < parts.length; i++)
      parts[i] = parts[i].trim();
    return parts;
  }

  public static String[] split(String s, String delimiter) {
    return split(s, false, delimiter);
  }

  public static String[] split(String s, char delimiter) {
    return split(s, false, String.valueOf(delimiter));
  }

  public static String[] split(String s, boolean skipEmpty, char delimiter) {
    return split(s, skipEmpty, String.valueOf(delimiter));
  }

  // splits on a literal delimiter; skipEmpty trims the parts and drops empty ones
  public static String[] split(String s, boolean skipEmpty, String delimiter) {
    ArrayList<String> parts = new ArrayList<String>();
    if (s == null)
      return new String[0];
    int start = 0, pos;
    while (true) {
      pos = isEmpty(delimiter) ? -1 : s.indexOf(delimiter, start);
      String part = pos < 0 ? s.substring(start) : s.substring(start, pos);
      if (skipEmpty)
        part = part.trim();
      if (!skipEmpty || part.length() > 0)
        parts.add(part);
      if (pos < 0)
        break;
      start = pos + delimiter.length();
    }
    return parts.toArray(new String[0]);
  }

  public static String[] splitList(String s, boolean skipEmpty) {
    return split(s, skipEmpty, ",");
  }

  public static String[] splitParts(String s, boolean skipEmpty, String delimiter) {
    return split(s, skipEmpty, delimiter);
  }

  public static String[] splitTrimmed(String s, boolean skipEmpty, String delimiter) {
    return split(s, skipEmpty, delimiter);
  }

  public static String[] splitOnChar(String s, boolean skipEmpty, char delimiter) {
    return split(s, skipEmpty, delimiter);
  }

  public static Vector<String> toVector(String[] values) {
    Vector<String> v = new Vector<String>();
    if (values != null)
      for (String s : values)
        v.addElement(s);
    return v;
  }

  public static <K> Enumeration<K> keys(Hashtable<K, ?> table) {
    return table == null ? new Hashtable<K, Object>().keys() : table.keys();
  }

  // ---- conversions ----
  public static boolean toBoolean(Object value, boolean def) {
    if (value instanceof Boolean)
      return (Boolean) value;
    if (value == null)
      return def;
    String s = value.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1"))
      return true;
    if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off") || s.equals("0"))
      return false;
    return def;
  }

  public static boolean parseBoolean(String s, boolean def) {
    return toBoolean(s, def);
  }

  public static boolean getBoolean(String s, boolean def) {
    return toBoolean(s, def);
  }

  public static boolean isTrue(String s, boolean def) {
    return toBoolean(s, def);
  }

  public static String toText(Object value) {
    return value == null ? null : value.toString();
  }

  public static String boolToString(boolean b) {
    return String.valueOf(b);
  }

  public static String booleanToString(boolean b) {
    return String.valueOf(b);
  }

  public static String fromBoolean(boolean b) {
    return String.valueOf(b);
  }

  public static String toBoolString(boolean b) {
    return String.valueOf(b);
  }

  public static String toBooleanString(boolean b) {
    return String.valueOf(b);
  }

  public static String fromInt(int i) {
    return intToString(i);
  }

  public static String valueOf(long l) {
    return String.valueOf(l);
  }

  public static String valueOf(boolean b) {
    return String.valueOf(b);
  }

  public static String asString(Object value) {
    return toText(value);
  }

  public static int toInt(String s) {
    return toInt(s, 0);
  }

  public static int parseIntOrDefault(String s, int def) {
    return toInt(s, def);
  }

  public static int toInt(String s, int def) {
    try {
      return s == null ? def : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static int parseInt(String s, int def) {
    return toInt(s, def);
  }

  public static long toLong(String s, long def) {
    try {
      return s == null ? def : Long.parseLong(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  // def for null; a value that is no number throws NumberFormatException (RoleQueryHandler converts names then)
  public static long parseLong(String s, long def) {
    return s == null ? def : Long.parseLong(s.trim());
  }

  public static boolean isInteger(String s) {
    return s != null && s.trim().matches("[-+]?\\d+");
  }

  public static boolean isNumeric(String s) {
    return s != null && s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
  }

  // maps a value format name (or a numeric code) to a java.sql.Types code
  public static int parseTypeCode(String code, int def) {
    if (isBlank(code))
      return def;
    if (isInteger(code))
      return Integer.parseInt(code.trim());
    switch (code.trim().toLowerCase(EMPTY_LOCALE)) {
      case "string": case "text": case "varchar": return Types.VARCHAR;
      case "int": case "integer": return Types.INTEGER;
      case "long": case "bigint": return Types.BIGINT;
      case "bool": case "boolean": case "bit": return Types.BOOLEAN;
      case "double": case "float": return Types.DOUBLE;
      case "decimal": case "number": case "currency": return Types.DECIMAL;
      case "date": return Types.DATE;
      case "time": return Types.TIME;
      case "datetime": case "timestamp": return Types.TIMESTAMP;
      default: return def;
    }
  }

  public static String newGuid() {
    return UUID.randomUUID().toString();
  }

  public static long currentThreadId() {
    return Thread.currentThread().getId();
  }

  public static byte[] getBytes(String s, String charset) {
    return s.getBytes(Charset.forName(charset));
  }

  public static String encodeBytes(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  // ---- encoding ----
  public static String escapeXml(String s) {
    if (s == null)
      return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String htmlEncode(String s) {
    return s == null ? "" : escapeXml(s).replace("&apos;", "&#39;");
  }

  // decodes named and numeric (&#N; / &#xH; / &N;) entities
  public static String decodeEntities(String s) {
    if (s == null)
      return null;
    Matcher m = Pattern.compile("&(#?x?)([0-9A-Fa-f]+|[a-zA-Z]+);").matcher(s);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String kind = m.group(1), body = m.group(2), rep;
      if (kind.endsWith("x") && body.matches("[0-9A-Fa-f]+"))
        rep = String.valueOf((char) Integer.parseInt(body, 16));
      else if (body.matches("\\d+"))
        rep = String.valueOf((char) Integer.parseInt(body));
      else if (body.equals("lt")) rep = "<";
      else if (body.equals("gt")) rep = ">";
      else if (body.equals("amp")) rep = "&";
      else if (body.equals("quot")) rep = "\"";
      else if (body.equals("apos")) rep = "'";
      else rep = m.group();
      m.appendReplacement(sb, Matcher.quoteReplacement(rep));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  public static String urlEncode(String s) {
    return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  public static String urlDecode(String s) {
    return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  public static String encode(String s) {
    return urlEncode(s);
  }

  // percent-encodes a url path value, spaces as %20, keeping '/'
  public static String encodeValue(String s) {
    return s == null ? null : urlEncode(s).replace("+", "%20").replace("%2F", "/");
  }

  public static String encodeUrl(String s) {
    return encodeValue(s);
  }

  // ---- urls ----
  // scheme://host[:port] of the url, with a trailing '/' unless noSlash
  public static String getRootUrl(String url, boolean noSlash) {
    if (url == null)
      return null;
    url = url.trim();
    int scheme = url.indexOf("://");
    int end = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
    String root = end < 0 ? url : url.substring(0, end);
    return noSlash ? root : root + "/";
  }

  public static String getServerRoot(String url, boolean noSlash) {
    return getRootUrl(url, noSlash);
  }

  public static String baseUrl(String url, boolean noSlash) {
    return getRootUrl(url, noSlash);
  }

  public static String getBaseUrl(String url, boolean noSlash) {
    return getRootUrl(url, noSlash);
  }

  public static String findSlash(String url, boolean noSlash) {
    return getRootUrl(url, noSlash);
  }

  public static String getHost(String url) {
    String root = getRootUrl(url, true);
    if (root == null)
      return null;
    String host = root.substring(root.indexOf("://") < 0 ? 0 : root.indexOf("://") + 3);
    int at = host.lastIndexOf('@'), port = host.lastIndexOf(':');
    return host.substring(at + 1, port > at && !host.endsWith("]") ? port : host.length());
  }

  // trims the url, uses '/' separators and drops trailing slashes when trimSlash is set
  public static String normalizeUrl(String url, boolean trimSlash) {
    if (url == null)
      return null;
    url = url.trim().replace('\\', '/');
    return trimSlash ? stripTrailingSlash(url, true) : url;
  }

  public static String normalizePath(String path) {
    if (path == null)
      return null;
    path = path.replace('\\', '/');
    while (path.contains("//"))
      path = path.replace("//", "/");
    return path.length() > 1 ? stripTrailingSlash(path, true) : path;
  }

  public static String getFileName(String url) throws IOException {
    String name = url == null ? "" : stripTrailingSlash(url.trim(), true);
    int q = name.indexOf('?');
    if (q >= 0)
      name = name.substring(0, q);
    name = name.substring(name.lastIndexOf('/') + 1);
    if (name.length() == 0 || name.indexOf('.') <= 0)
      throw new IOException("The url '" + url + "' does not end with a file name.");
    return name;
  }

  public static String replaceFileName(String url, String oldName, String newName) {
    if (url == null || oldName == null || !url.endsWith(oldName))
      return url;
    return url.substring(0, url.length() - oldName.length()) + newName;
  }

  // ---- files ----
  public static boolean directoryExists(String path) {
    return path != null && new File(path).isDirectory();
  }

  public static String joinPath(String dir, String name) {
    return new File(dir, name).getPath();
  }

  public static String combinePath(String dir, String path, boolean normalize) {
    File f = new File(dir, path);
    return normalize ? f.toPath().normalize().toString() : f.getPath();
  }

  public static String resolveDirectory(String dir) {
    if (isEmpty(dir) || isJarPath(dir))
      return dir;
    return new File(dir).getAbsolutePath();
  }

  // absolute directory (the current one when empty), with a trailing separator when addSeparator
  public static String normalizeDirectory(String dir, boolean addSeparator) {
    if (isEmpty(dir))
      dir = System.getProperty("user.dir");
    String result = resolveDirectory(dir);
    if (addSeparator && !result.endsWith(File.separator))
      result += File.separator;
    return result;
  }

  public static String[] findFiles(String dir, String pattern) {
    ArrayList<String> result = new ArrayList<String>();
    File[] files = new File(dir).listFiles();
    PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
    if (files != null)
      for (File f : files)
        if (f.isFile() && matcher.matches(f.toPath().getFileName()))
          result.add(f.getPath());
    return result.toArray(new String[0]);
  }

  public static String shortenName(String fileName) throws IOException {
    return new File(fileName).getCanonicalFile().getName();
  }

  public static boolean isJarPath(String path) {
    return path != null && path.startsWith("jar:");
  }

  public static String getJarEntryName(String path) {
    String name = path.startsWith("jar://") ? path.substring(6) : path.substring(4);
    return trimChars(name, "/");
  }

  // entry names under a "jar://" directory of the classpath
  public static String[] listJarEntries(String dir) {
    String prefix = getJarEntryName(dir);
    ArrayList<String> result = new ArrayList<String>();
    try {
      Enumeration<URL> urls = StringUtils.class.getClassLoader().getResources(prefix);
      while (urls.hasMoreElements()) {
        URL url = urls.nextElement();
        if ("jar".equals(url.getProtocol())) {
          JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
          for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
            JarEntry entry = e.nextElement();
            if (!entry.isDirectory() && entry.getName().startsWith(prefix + "/"))
              result.add(entry.getName());
          }
        } else if ("file".equals(url.getProtocol())) {
          File[] files = new File(url.toURI()).listFiles();
          if (files != null)
            for (File f : files)
              if (f.isFile())
                result.add(prefix + "/" + f.getName());
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (java.net.URISyntaxException e) {
      throw new IllegalArgumentException(e);
    }
    return result.toArray(new String[0]);
  }

  // ---- streams ----
  // fills buffer as far as the stream allows; 0 at end of stream
  public static int read(InputStream in, byte[] buffer) {
    try {
      int total = 0, n;
      while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0)
        total += n;
      return total;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static byte[] readAll(InputStream in) {
    try {
      return in.readAllBytes();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static byte[] readAllBytes(InputStream in) {
    return readAll(in);
  }

  // ---- exceptions and objects ----
  public static String getMessage(Throwable e) {
    if (e == null)
      return "";
    return e.getMessage() != null ? e.getMessage() : e.toString();
  }

  public static String getErrorMessage(Throwable e) {
    return getMessage(e);
  }

  public static String getErrorText(Throwable e) {
    return getMessage(e);
  }

  public static String errorMessage(Throwable e) {
    return getMessage(e);
  }

  public static String errorText(Throwable e) {
    return getMessage(e);
  }

  public static String messageOf(Throwable e) {
    return getMessage(e);
  }

  public static String getErrorCode(Throwable e) {
    return getMessage(e);
  }

  public static String describe(Throwable e) {
    return e == null ? "" : e.getClass().getSimpleName() + ": " + getMessage(e);
  }

  public static String getStackTraceString(Throwable e) {
    StringWriter sw = new StringWriter();
    if (e != null)
      e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  public static String getClassName(Object o) {
    return o == null ? "" : o.getClass().getSimpleName();
  }

  public static String nameOf(Object o) {
    return getClassName(o);
  }

  // ---- platform HTTP client (enabled with -DUsePlatformHTTPClient=true) ----
  public static boolean usePlatformHttpClient() {
    return toBoolean(System.getProperty(PLATFORM_HTTP_PROPERTY), false);
  }

  public static boolean usePlatformClient() {
    return usePlatformHttpClient();
  }

  public static boolean isPlatformEnvironment() {
    return usePlatformHttpClient();
  }

  public static boolean isPlatformHttpClient() {
    return usePlatformHttpClient();
  }

  public static boolean isPlatformHttpClientEnabled() {
    return usePlatformHttpClient();
  }

  public static boolean isPlatformHttpClientRequired() {
    return usePlatformHttpClient();
  }

  public static boolean isPlatformHttpEnabled() {
    return usePlatformHttpClient();
  }

  // ---- property bags and contexts ----
  // copies every property of from into to; existing ones in to are kept unless overwrite
  public static void copyProperties(PropertyBag from, PropertyBag to, boolean overwrite) {
    if (from == null || to == null)
      return;
    for (String name : from.findNames("*"))
      if (overwrite || to.count(name) == 0)
        to.store.setValues(name, from.store.getValues(name, false));
  }

  public static void copyInputs(PropertyBag from, PropertyBag to, boolean overwrite) {
    copyProperties(from, to, overwrite);
  }

  public static void copyParameters(PropertyBag from, PropertyBag to, boolean overwrite) {
    copyProperties(from, to, overwrite);
  }

  public static void fillProperties(PropertyBag from, PropertyBag to, boolean overwrite) {
    copyProperties(from, to, overwrite);
  }

  // gives the context's inputs the JVM network settings (or the named system properties) that the platform HTTP client uses
  public static void applyPlatformSettings(RequestContext context, String[] names) {
    if (names == null)
      names = new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts" };
    PropertyBag input = context.getInput();
    for (String name : names) {
      String value = System.getProperty(name);
      if (value != null)
        input.setDefault(name, value);
    }
  }

  public static void applyPlatformClient(RequestContext context, String[] names) {
    applyPlatformSettings(context, names);
  }

  public static void applyPlatformHttpClient(RequestContext context, String[] names) {
    applyPlatformSettings(context, names);
  }

  public static void applySettings(RequestContext context, String[] names) {
    applyPlatformSettings(context, names);
  }

  public static void applyHttpOptions(RequestContext context, String[] names) {
    applyPlatformSettings(context, names);
  }

  public static void logRequest(RequestContext context, String[] names) {
    applyPlatformSettings(context, names);
  }
}
