/*
 * Returns one regex match from the input text. The parameters give the pattern, which match to
 * take, flag words, and which group to return. Empty input is returned unchanged, and an empty
 * pattern gives an empty string. With no index, or a negative one, the first match is used.
 * Otherwise the zero-based index picks the match, and an empty string is returned when there are
 * fewer matches.
 */
package RenvaNo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexMatchFunction extends AbstractFunction
    implements Function
{

    public RegexMatchFunction()
    {
    }

    @Override
    public String evaluate(String value, String params[])
        throws ServiceException
    {
        Pattern pattern = null;
        if(params.length < 1)
            throw new ServiceException(StringUtils.getClassName(this), "You must set at least one parameter.");
        if(StringUtils.isEmpty(value))
            return value;
        if(StringUtils.isEmpty(params[0]))
            return "";
        int index = -1;
        // When a second parameter is given, its parsed value replaces -1. A negative result still
        // selects the first match.
        if(params.length > 1)
            index = StringUtils.toInt(params[1], 0);
        int flags = 0;
        if(params.length > 2)
        {
            // Flag words are found by substring in the lowercased text. For example,
            // "IgnoreCase,Multiline" gives 2 | 8 = 10.
            String flagsString = params[2].toLowerCase();
            // "singleline" is accepted but has no effect
            if(flagsString.indexOf("singleline") >= 0);
            // 8 = Pattern.MULTILINE, 2 = Pattern.CASE_INSENSITIVE, 4 = Pattern.COMMENTS
            if(flagsString.indexOf("multiline") >= 0)
                flags |= 8;
            if(flagsString.indexOf("ignorecase") >= 0)
                flags |= 2;
            if(flagsString.indexOf("ignorepatternwhitespace") >= 0)
                flags |= 4;
        }
        String name = null;
        if(params.length > 3)
            name = params[3];
        if(flags == 0)
            pattern = Pattern.compile(params[0]);
        else
            pattern = Pattern.compile(params[0], flags);
        Matcher m = pattern.matcher(value);
        if(index < 0)
        {
            if(m.find())
                return extractGroup(m, name);
            else
                return "";
        }
        // Matches are counted from zero. For example, the pattern \d+ on "a1b22c333" with index 1
        // returns "22".
        for(int i = 0; m.find(); i++)
            if(i == index)
                return extractGroup(m, name);

        return "";
    }

    private String extractGroup(Matcher m, String name)
        throws ServiceException
    {
        if(StringUtils.isEmpty(name))
            return m.group();
        if(StringUtils.equalsIgnoreCase(name, "all"))
        {
            // With "all", group 0 and every capture group are joined by commas. For example,
            // (\w)(\d) on "x5" gives "x5,x,5".
            int count = m.groupCount() + 1;
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < count; i++)
            {
                sb.append(m.group(i));
                if(i < count - 1)
                    sb.append(',');
            }

            return sb.toString();
        }
        // A numeric name selects that group number. Any other name raises the exception below.
        if(StringUtils.isInteger(name))
            return m.group(StringUtils.toInt(name, 0));
        else
            throw new ServiceException(StringUtils.getClassName(this), "Do not support named group on this platform.");
    }
}
