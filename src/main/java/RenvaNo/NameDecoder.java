/*
 * Decodes names whose characters are written as _xHHHH_ or _xHHHHHHHH_ hex escapes, and maps
 * integer field type codes to lowercase type names. decodeName finds escapes with a regex and
 * walks the characters. It copies the plain text between escapes and appends each decoded
 * character. Each time the loop reaches the current match, the matcher moves on to the next one.
 */
package RenvaNo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes encoded SharePoint field/node names (\_xNNNN\_ and \_xNNNNNNNN\_ sequences).
 */
public class NameDecoder {

    public static String decodeName(String encoded) {
        if (encoded == null || encoded.length() == 0) {
            return encoded;
        }
        int length = encoded.length();
        int encodedPos = -1;
        int outputPos = 0;
        // Without an underscore no escape can exist, so the input is returned as it is.
        if (encoded.indexOf(95) < 0) {
            return encoded;
        }
        Pattern pattern = Pattern.compile("_[Xx]([0-9a-fA-F]{4}|[0-9a-fA-F]{8})_");
        Matcher matcher = pattern.matcher(encoded);
        if (matcher.find()) {
            encodedPos = matcher.start();
        }
        StringBuilder result = null;
        char[] chars = encoded.toCharArray();
        int i = 0;
        // The loop continues while at least 7 characters remain, which is the length of the
        // shorter escape. Once no further match exists, encodedPos keeps a position already passed
        // and is never reached again.
        while (i < length - 7 + 1) {
            if (i == encodedPos) {
                if (matcher.find()) {
                    encodedPos = matcher.start();
                }
                if (result == null) {
                    result = new StringBuilder(length + 20);
                }
                // Copies the plain text between the previous escape and this one.
                result.append(encoded, outputPos, i);
                // A hex digit at offset 6 marks the eight-digit form, because in the four-digit
                // form that position holds the closing underscore.
                if (chars[i + 6] != 95) {
                    // Adds the eight digits as powers of 16, so _x0001F600_ gives 128512.
                    int codePoint = hexDigitValue(chars[i + 2]) * 268435456 +
                            hexDigitValue(chars[i + 3]) * 16777216 +
                            hexDigitValue(chars[i + 4]) * 1048576 +
                            hexDigitValue(chars[i + 5]) * 65536 +
                            hexDigitValue(chars[i + 6]) * 4096 +
                            hexDigitValue(chars[i + 7]) * 256 +
                            hexDigitValue(chars[i + 8]) * 16 +
                            hexDigitValue(chars[i + 9]);
                    if (codePoint >= 65536) {
                        if (codePoint <= 1114111) {
                            outputPos = i + 7 + 4;
                            // Values above 0xFFFF become a UTF-16 surrogate pair. For 128512, the
                            // high part is 55296 + 61 = 55357 and the low part is 56320 + 512 =
                            // 56832.
                            char high = (char) (55296 + (codePoint - 65536) / 1024);
                            char low = (char) (56320 + (codePoint - ((high - 55296) * 1024) - 65536));
                            result.append(high);
                            result.append(low);
                        }
                    } else {
                        outputPos = i + 7 + 4;
                        result.append((char) codePoint);
                    }
                    // Together with the i++ below, this moves past all 11 characters of the
                    // escape.
                    i += 10;
                } else {
                    outputPos = i + 7;
                    // Four-digit form: _x0020_ gives 2*16 = 32, a space, and i then ends up 7 past
                    // the start of the escape.
                    result.append((char) (hexDigitValue(chars[i + 2]) * 4096 + hexDigitValue(chars[i + 3]) * 256 +
                            hexDigitValue(chars[i + 4]) * 16 + hexDigitValue(chars[i + 5])));
                    i += 6;
                }
            }
            i++;
        }
        // outputPos is still 0 when nothing was decoded, so the original string is returned.
        if (outputPos == 0) {
            return encoded;
        }
        if (outputPos < length) {
            result.append(encoded, outputPos, length);
        }
        return result.toString();
    }

    /**
     * Unknown codes fall back to "text", the same name as code 2.
     */
    public static String typeName(int typeCode) {
        switch (typeCode) {
            case 1:  return "integer";
            case 2:  return "text";
            case 3:  return "note";
            case 4:  return "datetime";
            case 5:  return "counter";
            case 6:  return "choice";
            case 7:  return "lookup";
            case 8:  return "boolean";
            case 9:  return "number";
            case 10: return "currency";
            case 11: return "url";
            case 12: return "computed";
            case 13: return "threading";
            case 14: return "guid";
            case 15: return "multichoice";
            case 16: return "gridchoice";
            case 17: return "calculated";
            case 18: return "file";
            case 19: return "attachments";
            case 20: return "user";
            case 21: return "recurrence";
            case 22: return "crossprojectlink";
            case 23: return "modstat";
            case 24: return "error";
            case 25: return "contenttypeid";
            case 26: return "pageseparator";
            case 27: return "threadindex";
            case 28: return "workflowstatus";
            case 29: return "alldayevent";
            case 30: return "workfloweventtype";
            case 31: return "geolocation";
            case 32: return "outcomechoice";
            case 33: return "maxitems";
            default: return "text";
        }
    }

    /**
     * Expects a hex digit, which the regex ensures. A character above '9' and up to 'F' is read as
     * upper case, and anything else as lower case, so 'a' gives 10.
     */
    private static int hexDigitValue(char c) {
        if (c > '9') {
            if (c <= 'F') {
                return (c - 65) + 10;
            }
            return (c - 97) + 10;
        }
        return Integer.valueOf(c - 48);
    }
}
