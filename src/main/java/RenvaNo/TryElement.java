package RenvaNo;

// rsb:try: runs its children; an error goes to its catch children in order and is raised again when none handles it.
public class TryElement implements ScriptNode
{
	static final ElementKeywords KEYWORDS = new ElementKeywords("try", "rsb:try", "api:try", "arc:try");
	private final XmlElement element;
	private final String name;

	public TryElement(XmlElement el) throws ScriptParseException
	{
		element = el;
		name = KEYWORDS.resolveName(el);
		ElementValidator.checkAttributes(el, name);
	}

	@Override
	public void execute(RequestParameters c) throws ServiceException
	{
		c.run(this, element.position, () -> guard(element, c, () -> c.executeChildren(element)));
	}

	// runs body; its error is offered to the catch children of el (try, script, call, function)
	static void guard(XmlElement el, RequestParameters c, Runnable body) throws ServiceException
	{
		try
		{
			body.run();
		}
		catch (ServiceException e)
		{
			for (Object child : el.getChildren())
			{
				if (!(((XmlElement) child).node instanceof CatchElement))
					continue;
				CatchElement handler = (CatchElement) ((XmlElement) child).node;
				handler.setPendingException(e);
				try
				{
					handler.execute(c);
					if (handler.isHandled())
						return;
				}
				finally
				{
					handler.setPendingException(null);
				}
			}
			throw e;
		}
	}

	public String getName()
	{
		return name;
	}
}
