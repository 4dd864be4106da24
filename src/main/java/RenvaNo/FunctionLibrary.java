package RenvaNo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.Callable;

// The session of an evaluation: the functions the driver evaluates itself by upper-case SQL name (a formatter Function gets its
// first argument as the value and the others as parameters), then the registered ones (FunctionRegistry); the catalogs for DATABASE.
public class FunctionLibrary implements Context {
	private final Hashtable<String, Object> functions = new Hashtable<String, Object>();
	private final Callable<CatalogInfo[]> catalogs;

	public FunctionLibrary(Callable<CatalogInfo[]> catalogs) {
		this.catalogs = catalogs;
		functions.put("SUBSTRING_INDEX", new SubstringIndexFunction(this));
		functions.put("DATABASE", new DatabaseFunction(this));
		functions.put("MYSQL_SYSTEM_VARIABLE", new MysqlSystemVariableFunction(this));
		functions.put("ABS", new AbsFunction());
		functions.put("ROUND", new RoundFunction());
		functions.put("COS", new CosineFunction());
		functions.put("SOUNDEX", new SharePointSoundex());
		functions.put("CEILING", new CeilingFormatter());
		functions.put("MODE", new ModeFunction());
		functions.put("REGEXMATCH", new RegexMatchFunction());
		functions.put("INDEXOF", new IndexOfFunction());
		functions.put("SPAN", new SpanFunction());
		functions.put("PAD", new PadStringFunction());
		functions.put("CENTER", new PadFunction());
		for (String name : StandardFunction.NAMES)
			functions.put(name, new StandardFunction(this, name));
		final JavaInfoFunction info = new JavaInfoFunction();
		functions.put("JAVAINFO", new FunctionBase() { // the value is not used: all arguments are parameters
			public String evaluate(String[] args) throws ServiceException {
				return info.formatValue("", args);
			}
		});
	}

	// a function of this library or a registered one, else null
	public Object find(String name) {
		Object f = functions.get(name.toUpperCase());
		return f != null ? f : FunctionRegistry.find(name);
	}

	// the value of the function for the argument values; context gives the row, if any
	public Object evaluate(String name, Object[] args, QueryExecutionContext context) throws Exception {
		Object f = find(name);
		if (f == null)
			throw ErrorFactory.create("The function {0} is not supported.", name);
		if (f instanceof FunctionDefinition)
			((FunctionDefinition) f).checkArguments(args);
		if (f instanceof CompiledExpression) {
			Object[] values = args.clone();
			for (int i = 0; i < values.length; i++)
				if (values[i] instanceof Long && (Long) values[i] == ((Long) values[i]).intValue())
					values[i] = ((Long) values[i]).intValue();
			return ((CompiledExpression) f).evaluate(context, values);
		}
		String[] text = texts(args);
		if (text.length > 0 && text[0] == null)
			return null; // a function of a NULL value (ABS of a column without a value) is NULL
		return numeric(((Function) f).evaluate(text.length == 0 ? text : new String[] { text[0] }, Arrays.copyOfRange(text, Math.min(1, text.length), text.length)), args);
	}

	// a formatter's text of numbers is a number (ABS(-2) is 2, not '2.0'): a whole one when its first argument is whole
	static Object numeric(String result, Object[] args) {
		for (Object a : args)
			if (!(a instanceof Number))
				return result;
		try {
			BigDecimal d = new BigDecimal(result.trim());
			boolean whole = args[0] instanceof Long || args[0] instanceof Integer || args[0] instanceof BigDecimal && ((BigDecimal) args[0]).scale() <= 0;
			return whole && d.stripTrailingZeros().scale() <= 0 ? (Object) d.longValueExact() : d;
		} catch (RuntimeException e) {
			return result;
		}
	}

	public CatalogInfo findCatalog(String name) throws Exception {
		for (CatalogInfo c : catalogs == null ? new CatalogInfo[0] : catalogs.call())
			if (c.getName().equalsIgnoreCase(name))
				return c;
		return null;
	}

	static String text(Object value) {
		return value == null ? null : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
	}

	static String[] texts(Object[] values) {
		String[] text = new String[values.length];
		for (int i = 0; i < text.length; i++)
			text[i] = text(values[i]);
		return text;
	}
}
