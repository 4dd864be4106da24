package RenvaNo;

// rsb:function name="f": an operation of the script, run by rsb:call op="f" with the call's input under its current item;
// the rows it pushes are the call's rows; catch children handle its errors.
public class FunctionElement implements ScriptNode
{
	static final ElementKeywords KEYWORDS = new ElementKeywords("function", "rsb:function", "api:function", "arc:function");
	private final XmlElement element;
	private final String name;
	private final String functionName;

	public FunctionElement(XmlElement el) throws ScriptParseException
	{
		element = el;
		name = KEYWORDS.resolveName(el);
		ElementValidator.checkAttributes(el, name, "name");
		functionName = ElementValidator.required(el, name, "name");
	}

	// defines the function for the calls that follow
	@Override
	public void execute(RequestParameters c) throws ServiceException
	{
		c.functions.put(functionName.toLowerCase(), this);
	}

	void invoke(RequestParameters c, AbstractAttributeStore input, ResultCallback rows) throws ServiceException
	{
		ResultCallback output = c.output;
		AbstractAttributeStore local = new AbstractAttributeStore();
		local.setParent(input);
		c.output = rows;
		c.pushItem(local);
		try
		{
			c.run(this, element.position, () -> TryElement.guard(element, c, () -> c.executeChildren(element)));
		}
		finally
		{
			c.popItem();
			c.output = output;
		}
	}

	public String getName()
	{
		return name;
	}
}
