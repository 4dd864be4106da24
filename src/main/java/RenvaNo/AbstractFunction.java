package RenvaNo;

import java.sql.Types;

// A function that is both a single-value formatter, evaluate(value, params), and a SQL function of a library (first argument the
// value, the others the params); a subclass defines one of the two evaluate methods.
public abstract class AbstractFunction extends SqlFunction implements Function {
	protected AbstractFunction() {
		this(null, null, Types.VARCHAR, 1, -1);
	}

	protected AbstractFunction(FunctionLibrary library, String name, int type, int minArgs, int maxArgs) {
		super(library, name, type, minArgs, maxArgs);
	}

	public String evaluate(String value, String[] params) throws ServiceException {
		Object[] args = new Object[params.length + 1];
		args[0] = value;
		System.arraycopy(params, 0, args, 1, params.length);
		try {
			return FunctionLibrary.text(evaluate((QueryExecutionContext) null, args));
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
	}

	@Override
	public Object evaluate(QueryExecutionContext context, Object[] args) throws Exception {
		String[] text = FunctionLibrary.texts(args);
		return evaluate(text[0], java.util.Arrays.copyOfRange(text, 1, text.length));
	}

	public String evaluate(String[] values, String[] params) throws ServiceException {
		if (values.length != 1)
			throw new ServiceException(StringUtils.getClassName(this), "This formatter accepts only single valued attributes.");
		return evaluate(values[0], params);
	}
}
