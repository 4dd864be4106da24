package RenvaNo;

// repeat(text, count): the text count times.
public class ZeroPadder {
	public String repeat(String[] args) throws ServiceException {
		if (args.length < 2)
			throw new ServiceException(StringUtils.getClassName(this), "You must set two parameters.");
		StringBuilder sb = new StringBuilder();
		for (int i = StringUtils.toInt(args[1], 0); i > 0; i--)
			sb.append(args[0]);
		return sb.toString();
	}
}
