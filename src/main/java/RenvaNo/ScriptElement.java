package RenvaNo;

// rsb:script: runs its children (catch children handle their errors); with method="GET|POST|..." only when the request's
// @x-http-method (GET by default) is that method.
public class ScriptElement implements ScriptNode
{
	static final ElementKeywords KEYWORDS = new ElementKeywords("script", "rsb:script", "api:script", "arc:script");
	private final XmlElement element;
	private final String name;

	public ScriptElement(XmlElement el) throws ScriptParseException
	{
		element = el;
		name = KEYWORDS.resolveName(el);
		ElementValidator.checkAttributes(el, name, "method");
	}

	@Override
	public void execute(RequestParameters c) throws ServiceException
	{
		String method = element.getAttribute("method");
		String requested = c.getSettings().getString("@x-http-method");
		if (method != null && !method.equalsIgnoreCase(requested == null ? "GET" : requested))
			return;
		c.run(this, element.position, () -> TryElement.guard(element, c, () -> c.executeChildren(element)));
	}

	public String getName()
	{
		return name;
	}
}
