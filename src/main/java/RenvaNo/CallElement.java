package RenvaNo;

// rsb:call op="name" [in="item"] [out="item"]: runs the operation (a function of the script, else the class the registry
// maps the name to) with the current (or 'in') item as input; the children run for each row it outputs, the row being the
// current (and the 'out') item; catch children handle its errors.
public class CallElement implements ScriptNode
{
	static final ElementKeywords KEYWORDS = new ElementKeywords("call", "rsb:call", "api:call", "arc:call");
	private final XmlElement element;
	private final String name;
	private final AttributeExpression op;
	private final String in;
	private final String out;

	public CallElement(XmlElement el) throws ScriptParseException
	{
		element = el;
		name = KEYWORDS.resolveName(el);
		ElementValidator.checkAttributes(el, name, "op", "in", "out");
		op = new AttributeExpression(ElementValidator.required(el, name, "op"), el);
		in = el.getAttribute("in");
		out = el.getAttribute("out");
	}

	@Override
	public void execute(RequestParameters c) throws ServiceException
	{
		c.run(this, element.position, () -> TryElement.guard(element, c, () -> call(c)));
	}

	private void call(RequestParameters c) throws ServiceException
	{
		String opName = op.evaluate(c);
		AbstractAttributeStore input = in == null ? c.getCurrentItem() : c.getVariable(in);
		ResultCallback rows = row -> {
			AbstractAttributeStore item = row.store;
			item.setParent(c.getCurrentItem());
			if (out != null)
				c.setItem(out, item);
			c.pushItem(item);
			try
			{
				c.executeChildren(element);
			}
			catch (ContinueException e)
			{
				// next row
			}
			finally
			{
				c.popItem();
			}
		};
		FunctionElement function = c.functions.get(opName.toLowerCase());
		if (function != null)
		{
			function.invoke(c, input, rows);
			return;
		}
		OperationRegistry operations = c.getOperations();
		Describable operation = operations == null ? null : operations.create(opName);
		if (operation == null)
			throw new ServiceException(name, "Unknown operation '" + opName + "'.");
		c.context.execute(operation, new PropertyBag(input), rows);
	}

	public String getName()
	{
		return name;
	}
}
