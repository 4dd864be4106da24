/*
 * Turns a CURDATE call with no arguments into a CURRENT_DATE call. canRewrite checks for that case
 * first, then rewrite builds the replacement with the original argument list.
 */
package RenvaNo;

final class CurrentDateFunctionHandler implements FunctionRewriter
{

    @Override
    public Expression rewrite(QueryElement element) throws Exception
    {
        FunctionCall fc = (FunctionCall) element;

        // The qualifier is carried over only when the element reports itself nullable; otherwise
        // the constructor without a qualifier is used.
        if (element.isNullable())
        {
            return new FunctionCall("CURRENT_DATE", fc.getQualifier(), fc.getArguments());
        }
        else
        {
            return new FunctionCall("CURRENT_DATE", fc.getArguments());
        }
    }

    @Override
    public boolean canRewrite(QueryElement element)
    {
        if (!(element instanceof FunctionCall))
        {
            return false;
        }

        FunctionCall fc = (FunctionCall) element;

        return (StringHelper.equalsIgnoreCase("CURDATE", fc.getName()) &&

                0 == fc.getArguments().size());

    }
}
