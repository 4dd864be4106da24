package RenvaNo;

// rsb:script: runs its children (catch children handle their errors); with method="GET|POST|..." only when the request's
// @x-http-method (GET by default) is that method; a script with such parts and none of the request's method is an error.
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
		requested = requested == null ? "GET" : requested;
		if (method != null && !method.equalsIgnoreCase(requested))
			return;
		boolean parts = false, found = false;
		for (Object o : method == null && !c.isInfo() ? element.getChildren() : new java.util.ArrayList<Object>())
		{
			XmlElement part = (XmlElement) o;
			parts |= KEYWORDS.matches(part.getTagName()) && part.getAttribute("method") != null;
			found |= KEYWORDS.matches(part.getTagName()) && requested.equalsIgnoreCase(part.getAttribute("method"));
		}
		if (parts && !found)
			throw new ServiceException(name, "The script has no part for the method " + requested + ".");
		c.run(this, element.position, () -> TryElement.guard(element, c, () -> c.executeChildren(element)));
	}

	public String getName()
	{
		return name;
	}
}
