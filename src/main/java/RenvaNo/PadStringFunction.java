/*
 * Pads a string to a width given by the first argument, using the first character of the optional
 * second argument as fill (space by default). The sign of the width selects the side.
 */
package RenvaNo;

public class PadStringFunction extends StringFunctionBase implements StringFunction
{

    public PadStringFunction()
    {

    }

    @Override
    public String formatValue(String str, String[] arg) throws ServiceException
    {
        char padChar = ' ';
        String ret = "";
        if (arg.length < 1)
        {
            throw new ServiceException(StringHelper.nameOf(this), "You must set at least one parameter.");
        }
        if (arg.length > 1)
        {
            padChar = arg[1].charAt(0);
        }
        // Width 5 on "ab" with '*' gives "ab***". Width -5 gives "***ab". A string already at or
        // beyond the width is returned unchanged.
        int padLength = StringHelper.toInt(arg[0], 0);

        int absPadLen = Math.abs(padLength);
        if (str.length() >= absPadLen)
        {
            return str;
        }
        int neededChars = absPadLen - str.length();

        for (int i = 0; i < neededChars; ++i)
        {
            ret += padChar;
        }

        // a negative length pads on the left
        if (padLength >= 0)
        {
            return str + ret;
        }
        else
        {
            return ret + str;
        }
    }

}
