package RenvaNo;

import java.util.regex.Pattern;

public class KeyValueStringBuilder {

  /**
   * Matches values with no quote, equals sign, semicolon, whitespace or control character. The
   * empty string matches too.
   */
  private static Pattern safeValuePattern = Pattern.compile("^[^\"'=;\\s\\p{Cc}]*$");
  private StringBuilder buffer = new StringBuilder();

  public KeyValueStringBuilder() {
  }

  public void append(String key, String value) {
    appendPair(buffer, key, value);
  }

  /**
   * Returns the string form of this key/value builder.
   *
   * @return String form of this key/value builder.
   */
  public String build() {
    return buffer.toString();
  }

  private static void appendPair(StringBuilder buf, String key, String value) {
    // don't write anything if the key is null
    if (key == null) {
      return;
    }

    // if there's another pair already in the buffer, terminate it with ;
    if (buf.length() > 0 && buf.charAt(buf.length() - 1) != ';') {
      buf.append(";");
    }

    // always escape "="
    buf.append(key.replaceAll("=", "=="));

    buf.append("="); // "=" terminates key-part

    // if value is null, don't add anything (same as by default)
    if (value != null) {
      // if the value is safe to be inserted without quoting or escaping,
      // then just insert it
      //
      if (safeValuePattern.matcher(value).find()) {
        // special case gracefully handle blank strings
        buf.append(value.equals("") ? "''" : value);
        return;
      }

      // if values does not contain any ' but contains "
      if (value.indexOf('"') > -1 && value.indexOf('\'') == -1) {
        // quote using '. Escaping not needed.
        buf.append('\'').append(value).append('\'');
        return;
      }

      // default case
      // quote with " escaping any " inside value with ""
      buf.append('"').append(value.replaceAll("\"", "\"\"")).append('"');
    }
  }
}
