/*
 * Wraps the text in an HTML span styled by the first parameter, HTML-encoding both values.
 */
package RenvaNo;

public class SpanFunction extends BaseFormatter implements Function
{
	public SpanFunction()
	{
	}

	@Override
	public String format(String str, String[] params) throws ServiceException
	{
		// Only params[0] is used and extra parameters are ignored; an empty array raises
		// ServiceException.
		if (params.length < 1)
			throw new ServiceException(StringUtils.getClassName(this),
					"You must set one parameter.");
		return "<span style=\"" + StringUtils.htmlEncode(params[0]) + "\">" + StringUtils.htmlEncode(str) + "</span>";
	}
}
