/*
 * Centers term in a field of width c[0] by padding both sides with the first character of c[1], or
 * with a space when c[1] is absent.
 */
package RenvaNo;

public class PadFunction
        extends BaseFunction
        implements Function {

    @Override
    public String pad(String term, String[] c) throws ServiceException {
        if (c.length < 1)
            throw new ServiceException(StringUtils.nameOf(this), "You must set one parameter.");
        char c1 = ' ';
        if (c.length > 1)
            c1 = c[1].charAt(0);
        // A non-numeric width becomes 0, which leaves term unchanged. For example, "ab" with width
        // 7 and '*' gives newSize 5 and the result "***ab**".
        long padLength = StringUtils.toLong(c[0], 0);
        if (term.length() < padLength) {
            String left = "";
            long newSize = padLength - term.length();
            for (int i = 0; i < newSize / 2; i++)
                left = left + c1;
            // an odd remainder puts the extra character on the left
            term = left + (newSize - newSize / 2 == newSize / 2 ? "" : "" + c1) + term + left;
        }
        return term;
    }

}
