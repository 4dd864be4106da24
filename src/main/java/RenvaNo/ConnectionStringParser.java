/*
 * Tokenizes a connection string into name/value pairs with a character state machine, one pair per
 * nextPair call. It tracks its place in position and reuses buffer for the text of the current
 * name or value. Names end at '=', with '==' standing for a literal '='. Values may be bare,
 * single- or double-quoted with doubled quotes as escapes, or, when brace quoting is on, wrapped
 * in braces with '}}' as the escape. The separator, key-only pairs and brace quoting are options
 * and must be set before pairs are read; parse drives nextPair to the end and collects the
 * results.
 */
package RenvaNo;

import java.util.Hashtable;

/**
 * Parses a connection string into key/value pairs.
 */
public class ConnectionStringParser {
	private String connectionString;
	/**
	 * Index of the next unread character. nextPair advances it and steps past the separator that
	 * ended a pair.
	 */
	private int position;
	private StringBuffer buffer;
	private boolean allowKeyOnly = false;
	private char separator = ';';
	private boolean braceQuoting = false;

	public ConnectionStringParser(String connectionStringValue)
			throws Exception {

		if (connectionStringValue == null) {
			throw ErrorFactory.create(ErrorCategory.CORE,
					"The connection string is invalid.");
		}

		this.connectionString = connectionStringValue;
		this.position = 0;
		this.buffer = new StringBuffer();
	}

	// all pairs of a connection string, keyed by lower-case name; a later duplicate wins
	public static Hashtable<String, String> parse(String connectionString) throws Exception {
		Hashtable<String, String> pairs = new Hashtable<String, String>();
		ConnectionStringParser parser = new ConnectionStringParser(connectionString);
		// Pairs with no name, such as those from trailing whitespace, are skipped, and a pair with
		// no value is stored with an empty string. Example: "Server = a;Port=1" yields server→a
		// and port→1.
		for (ServerPathInfo pair; (pair = parser.nextPair()) != null;)
			if (pair.name != null)
				pairs.put(pair.name.toLowerCase(), pair.path == null ? "" : pair.path);
		return pairs;
	}

	public void setBraceQuoting(boolean bracequoting) {
		braceQuoting = bracequoting;
	}

	public void setAllowKeyOnly(boolean allowkeyonly) {
		allowKeyOnly = allowkeyonly;
	}

	public void setSeparator(char ch) {
		separator = ch;
	}

	public ServerPathInfo nextPair() throws Exception {
		// Returns null only once the whole string is consumed. A call that finds only separators
		// or whitespace still returns a pair, but its name is null.
		if (position >= connectionString.length())
			return null;

		int state = 1;
		char ch = '\0';

		ServerPathInfo pair = new ServerPathInfo();
		buffer.setLength(0);
		int limit = connectionString.length();
		while (position < limit) {
			ch = connectionString.charAt(position);
			switch (state) {
			case 1: // NothingYet == 1
				if (separator == ch || Character.isWhitespace(ch)) {
					// skip separators and whitespace
				} else if (ch == 0) {
					// A NUL character ends the table; after it only further NULs and whitespace
					// may follow.
					state = 11;
				} else if ('=' == ch) {
					// A leading '=' leaves the name empty, and state 3 then rejects it.
					state = 3;
				} else {
					state = 2;
					buffer.append(ch);
				}
				break;
			case 2: // NameStart == 2
				if ('=' == ch) {
					state = 3;
				} else if (allowKeyOnly && separator == ch) {
					// With key-only pairs allowed, a separator ends a name that has no value.
					state = 12;
					pair.name = trimTrailing(buffer);
					pair.description = StringUtils.normalize(pair.name);
				} else {
					buffer.append(ch);
				}
				break;
			case 3: // NameEnd == 3
				if ('=' == ch) {
					// consecutive '=' are an escape for '='
					state = 2;
					buffer.append('=');
				} else {
					// extra whitespace are trimmed
					pair.name = trimTrailing(buffer);
					pair.description = StringUtils.normalize(pair.name);
					// An empty normalized name is a syntax error; isValidKeyName then checks its
					// first character and looks for NULs.
					if (null == pair.description
							|| pair.description.length() == 0) {
						throw ErrorFactory
								.create(ErrorCategory.CORE,
										"Invalid connection string syntax at index [{0}]",
										position);
					}
					if (!isValidKeyName(pair.description, separator)) {
						throw ErrorFactory.create(ErrorCategory.CORE,
								"Invalid connection string key name [{0}]",
								pair.description);
					}
					buffer.setLength(0);
					// The character after '=' is not skipped: the block after the switch sees
					// state 4 and handles it in this same pass.
					state = 4;
				}
				break;
			case 4: // FirstValueChar == 4
			case 5: // InString == 5
			case 10: // after a quoted value
				// these states are handled after the switch
				break;
			case 6: // InDoubleQuotedString == 6
				if ('"' == ch) {
					state = 7;
				} else if ('\0' == ch) {
					throw ErrorFactory.create(ErrorCategory.CORE,
							"Invalid connection string syntax at index [{0}]",
							position);
				} else {
					buffer.append(ch);
				}
				break;
			case 7: // InDoubleQuotedStateInDoubleQuotes == 7
				if ('"' == ch) {
					state = 6;
					buffer.append(ch);
				} else {
					// The closing quote was followed by another character, so the value is
					// complete. State 10 then allows only whitespace, a NUL or the separator to
					// follow.
					pair.path = extractValue(buffer, false);
					state = 10;
				}
				break;
			case 8: // InSingleQuotedString == 8
				if ('\'' == ch) {
					state = 9;
				} else if ('\0' == ch) {
					throw ErrorFactory.create(ErrorCategory.CORE,
							"Invalid connection string syntax at index [{0}]",
							position);
				} else {
					buffer.append(ch);
				}
				break;
			case 9: // InSingleQuotedStateInSingleQuotes == 9
				if ('\'' == ch) {
					state = 8;
					buffer.append(ch);
				} else {
					pair.path = extractValue(buffer, false);
					state = 10;
				}
				break;
			case 11: // EndOfTable
				if (0 != ch && !Character.isWhitespace(ch)) {
					throw ErrorFactory
							.create(ErrorCategory.CORE,
									"Invalid connection string syntax at index [{0}]",
									position);
				}
				break;

			// the value started with '}': a second '}' enters brace quoting,
			// otherwise it is a plain value
			case 15: // ValueFinishingBraceQuote
				if ('}' == ch) {
					state = 13;
				} else {
					// Example with brace quoting on: "k=}ab" yields the value "}ab". The first '}'
					// is restored here, and 'a' is appended by the state 5 block below.
					buffer.append('}');
					state = 5;
				}
				break;

			case 13: // InBraceQuotedString
				if ('}' == ch) {
					state = 14;
				} else if ('\0' == ch) {
					throw ErrorFactory.create(ErrorCategory.CORE,
							"Invalid connection string syntax at index [{0}]",
							position);
				} else {
					buffer.append(ch);
				}
				break;
			case 14: // InBraceQuotedStateInBraceQuote
				// "}}" is an escaped '}'
				if ('}' == ch) {
					state = 13;
					buffer.append(ch);
				} else {
					// Example: a value written as {a}}b} yields "a}b".
					pair.path = extractValue(buffer, false);
					state = 10;
				}
				break;
			default:
				throw ErrorFactory
						.create(ErrorCategory.CORE,
								"Invalid connection string syntax at index [{0}]",
								position);
			}
			// the value states also look at the current character here
			if (state == 5) {
				// InString
				if (separator == ch) {
					// This break leaves the while loop, not a switch. Position stays on the
					// separator, and the code after the loop steps past it.
					break;
				}
				buffer.append(ch);
			} else if (state == 4) {
				if ('\'' == ch) {
					state = 8;
				} else if ('"' == ch) {
					state = 6;
				} else if (braceQuoting && '{' == ch) {
					state = 13;
				} else if (braceQuoting && '}' == ch) {
					state = 15;
				} else if (separator == ch || ch == 0) { /* empty value */
					// An empty value ends the loop here, and the final switch leaves path null;
					// parse stores it as "".
					break;
				} else if (Character.isWhitespace(ch)) {
					// skip leading whitespace before the value
				} else {
					state = 5;
					buffer.append(ch);
				}
			} else if ((state == 10 || state == 12)
					&& !Character.isWhitespace(ch)) {
				if (separator == ch) {
					break; // we found our terminating character on the right
							// hand side
				} else if (0 != ch) { /* no gap on the right */
					// Text right after a closing quote, as in k='a'b, is rejected.
					throw ErrorFactory
							.create(ErrorCategory.CORE,
									"Invalid connection string syntax at index [{0}]",
									position);
				}
				// A NUL after a quoted value ends the table.
				state = 11;
			}
			position++;
		}

		switch (state) {
		case 1: // NothingYet == 1
		case 4: // FirstValueChar == 4
		case 11: // EndOfTable
			break;
		case 3: // NameEnd == 3
			// extra whitespace are trimmed
			pair.name = trimTrailing(buffer);
			pair.description = StringUtils.normalize(pair.name);
			if (null == pair.description || pair.description.length() <= 0) {
				throw ErrorFactory.create(ErrorCategory.CORE,
						"Invalid connection string syntax at index [{0}]",
						position);
			}
			break;
		case 2: // NameStart == 2
			if (allowKeyOnly) {
				pair.name = trimTrailing(buffer);
				pair.description = StringUtils.normalize(pair.name);
				pair.path = null;
				break;
			} else {
				throw ErrorFactory
						.create(ErrorCategory.CORE,
								"Invalid connection string syntax at index [{0}]",
								position);
			}
		case 5: // InString == 5
			// Only bare values are trimmed at both ends; quoted values keep their inner
			// whitespace.
			pair.path = extractValue(buffer, true);
			// A bare value may not end in a quote character, so an unmatched quote such as k=abc'
			// is an error.
			if (pair.path.length() > 0) {
				char end = pair.path.charAt(pair.path.length() - 1);
				if ('\'' == end || '"' == end) {
					throw ErrorFactory.create(ErrorCategory.CORE,
							"Invalid connection string syntax at index [{0}]",
							position);
				}
			}
			break;
		case 12: // NameEndBlank
			pair.path = null;
			break;
		case 6: // InDoubleQuotedString == 6
		case 8: // InSingleQuotedString == 8
		case 13: // InBraceQuotedString
			// Reaching the end of the string inside an open quote or brace is a syntax error.
			throw ErrorFactory.create(ErrorCategory.CORE,
					"Invalid connection string syntax at index [{0}]",
					position);

		case 7: // InDoubleQuotedStateInDoubleQuotes == 7
		case 9: // InSingleQuotedStateInSingleQuotes == 9
		case 14: // InBraceQuotedStateInBraceQuote
		case 10: // after a quoted value
			// The string ended right after a closing quote, so the quoted text is the value.
			pair.path = extractValue(buffer, false);
			break;
		// State 15 also lands here, so a value made of a lone '}' at the end of the string is
		// rejected.
		default:
			throw ErrorFactory
					.create(ErrorCategory.CORE,
							"Invalid connection string syntax at index [{0}]",
							position);
		}
		// ch is the last character read. Stepping past a terminating separator lets the next call
		// start on the following pair.
		if (separator == ch) {
			if (position < connectionString.length()) {
				position++;
			}
		}
		return pair;
	}

	private static String trimTrailing(StringBuffer buffer) {
		int length = buffer.length();
		// Only trailing whitespace is removed; state 1 already skipped any leading whitespace.
		while (0 < length && Character.isWhitespace(buffer.charAt(length - 1))) {
			length--;
		}
		return buffer.substring(0, length);
	}

	/**
	 * With trim false, the whole buffer is returned unchanged.
	 */
	private static String extractValue(StringBuffer buffer, boolean trim) {
		int start = 0;
		int length = buffer.length();
		if (trim) {
			while (start < length && Character.isWhitespace(buffer.charAt(start))) {
				start++;
			}
			while (0 < length
					&& Character.isWhitespace(buffer.charAt(length - 1))) {
				length--;
			}
		}
		return buffer.substring(start, length);
	}

	private static boolean isValidKeyName(String s, char separator) {
		// Rejects an empty name, a name starting with the separator or with whitespace, and a name
		// containing a NUL character.
		return (null != s) && (0 < s.length()) && (separator != s.charAt(0))
				&& !Character.isWhitespace(s.charAt(0)) && (-1 == s.indexOf(0));
	}
}
