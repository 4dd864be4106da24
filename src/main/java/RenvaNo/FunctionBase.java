package RenvaNo;

// A function of its parameters only: the values and the parameters are its arguments.
public abstract class FunctionBase implements Function {
	public abstract String evaluate(String[] args) throws ServiceException;

	public String evaluate(String[] values, String[] args) throws ServiceException {
		String[] all = new String[values.length + args.length];
		System.arraycopy(values, 0, all, 0, values.length);
		System.arraycopy(args, 0, all, values.length, args.length);
		return evaluate(all);
	}
}
