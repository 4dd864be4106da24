/*
 * Parses one name=value parameter into a name, a value, an optional bracketed subscript and a
 * valueless flag. All parsing happens in the constructor. Quoted values lose their quotes, and
 * backslash escapes are resolved when unescape is set. The getters then expose the parts.
 * getBooleanValue and getIntValue raise ErrorTranslator code 202 on text they cannot parse.
 */
package RenvaNo;

public class HeaderParameter
{
    private String name;
    private String value;
    private boolean valueless;
    private int index;
    private String subscript;

    public HeaderParameter(String text)
    {
        this(text, false);
    }

    public HeaderParameter(String text, boolean unescape)
    {
        name = "";
        value = "";
        valueless = false;
        index = -1;
        subscript = "";
        // Null or empty text keeps every default: empty name and value, valueless false, empty
        // subscript.
        if ((text == null) || (text.length() == 0))
        {

            return;
        }
        // This local index is separate from the field of the same name, which stays -1.
        int index = text.indexOf("=");
        // With no '=' the whole trimmed text becomes the name. For example, "secure" gives name
        // "secure" and valueless true.
        if (index == -1)
        {
            valueless = true;
            name = text.trim();
        }
        else
        {
            name = text.substring(0, index).trim();
            // A trailing '=' leaves the value empty, so "a=" gives name "a" and value "".
            if (index < text.length() - 1)
            {
                value = text.substring(index + 1).trim();
            }
            if (value.startsWith("\""))
            {
                int posEndBracket = value.length();
                // The closing quote is dropped only if present. "\"abc\"" and "\"abc" both give
                // abc.
                if (value.charAt(posEndBracket - 1) == '"')
                {
                    posEndBracket--;
                }
                value = value.substring(1, posEndBracket);
                if (unescape)
                {
                    StringBuffer sb = new StringBuffer();
                    for (int pos = 0; pos < value.length(); pos++)
                    {
                        char ch1 = value.charAt(pos);
                        // A backslash in the last position has no following character and is kept
                        // as it is.
                        if ((ch1 == '\\') && ((pos + 1) < value.length()))
                        {
                            // \r, \n and \t become control characters. Any other escaped character
                            // is kept without its backslash, so \" gives ".
                            ch1 = value.charAt(++pos);
                            if (ch1 == 'r')
                            {
                                sb.append('\r');
                            }
                            else
                            {
                                if (ch1 == 'n')
                                {
                                    sb.append('\n');
                                }
                                else
                                {
                                    if (ch1 == 't')
                                    {
                                        sb.append('\t');
                                    }
                                    else
                                    {
                                        sb.append(value.charAt(pos));
                                    }
                                }
                            }
                        }
                        else
                        {
                            sb.append(value.charAt(pos));
                        }
                    }
                    value = sb.toString();
                }
            }

        }
        // A bracketed part becomes the subscript and is cut out of the name. "item[3]" gives name
        // "item" and subscript "3". "a[1]b" gives name "ab". "a[1" has no closing bracket, so the
        // rest of the text is taken: subscript "1", name "a".
        index = name.indexOf("[");
        if (index != -1)
        {
            int endBracketPos = name.indexOf("]", index);
            if (endBracketPos < 0)
            {
                endBracketPos = name.length();
            }
            if (endBracketPos != index)
            {
                subscript = name.substring(index + 1, endBracketPos).trim();
            }
            name = name.substring(0, index) + ((endBracketPos == name.length()) ? "" : name.substring(endBracketPos + 1));
        }
    }

    public boolean isValueless()
    {
        return valueless;
    }

    public boolean nameMatches(String compName)
    {
        return TextHelper.equalsIgnoreCase(name, compName);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Returns the same stored value as getValue, already unquoted and unescaped if that was
     * requested.
     */
    public String getRawValue()
    {
        return value;
    }

    public boolean getBooleanValue() throws ErrorTranslator
    {
        // The match ignores case and surrounding spaces: 1, yes and true mean true; 0, no and
        // false mean false.
        String valueChk = value.toLowerCase().trim();
        if (valueChk.equals("1") || valueChk.equals("yes") || valueChk.equals("true"))
        {
            return true;
        }
        if (valueChk.equals("0") || valueChk.equals("no") || valueChk.equals("false"))
        {
            return false;
        }
        throw new ErrorTranslator(202, "Error parsing boolean value \"" + name + "\": [" + value + "]");
    }

    public int getIntValue() throws ErrorTranslator
    {
        int iVal = 0;
        String valStr = value.toLowerCase().trim();
        try
        {
            // A "0x" prefix is parsed as hex by TextHelper.parseHex and cast to int. Other text
            // goes to Integer.parseInt, so " 42 " gives 42.
            if (valStr.startsWith("0x"))
            {
                iVal = (int) TextHelper.parseHex(valStr.substring(2));
            }
            else
            {
                iVal = Integer.parseInt(valStr);
            }
        }
        catch (Exception exc)
        {
            // Any parse exception becomes ErrorTranslator 202, naming the parameter and its raw
            // value.
            throw new ErrorTranslator(202, "Error parsing integer value \"" + name + "\": [" + value + "]");
        }
        return iVal;
    }
}
