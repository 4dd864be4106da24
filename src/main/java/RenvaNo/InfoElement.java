package RenvaNo;

// rsb:info: the script's declarations, its own attributes (title, description, other:...) and attr/input/output children.
// With @info the script outputs them (a row per element, rsb:element naming it) and stops; otherwise missing inputs take
// their default, and a missing required input is an error.
class InfoElement implements ScriptNode
{
	static final ElementKeywords KEYWORDS = new ElementKeywords("info", "rsb:info", "api:info", "arc:info");
	static final ElementKeywords DECLARATIONS = new ElementKeywords("attr", "input", "output", "rsb:attr", "rsb:input", "rsb:output",
			"api:attr", "api:input", "api:output", "arc:attr", "arc:input", "arc:output");
	private final XmlElement element;
	private final String name;

	public InfoElement(XmlElement el) throws ScriptParseException
	{
		element = el;
		name = KEYWORDS.resolveName(el);
		for (Object o : el.getChildren())
		{
			XmlElement child = (XmlElement) o;
			if (!DECLARATIONS.matches(child.getTagName()))
				throw new ScriptParseException(name, child.getTagName() + " is not allowed as a child of " + name + ".", child);
			ElementValidator.required(child, child.getTagName(), "name");
		}
	}

	@Override
	public void execute(RequestParameters c) throws ServiceException
	{
		c.run(this, element.position, () -> {
			if (c.isInfo())
			{
				c.pushRow(row(element));
				for (Object child : element.getChildren())
					c.pushRow(row((XmlElement) child));
				c.stop();
				return;
			}
			AbstractAttributeStore current = c.getCurrentItem();
			for (Object o : element.getChildren())
			{
				XmlElement child = (XmlElement) o;
				String input = child.getAttribute("name");
				if (!kind(child).equals("input") || current.getString(input) != null)
					continue;
				if (child.getAttribute("default") != null)
					current.setString(input, child.getAttribute("default"));
				else if ("true".equalsIgnoreCase(child.getAttribute("required")))
					throw new ServiceException(name, "The input '" + input + "' is required.");
			}
		});
	}

	private static String kind(XmlElement el)
	{
		String tag = el.getTagName();
		return tag.substring(tag.indexOf(':') + 1).toLowerCase();
	}

	private static AbstractAttributeStore row(XmlElement el)
	{
		AbstractAttributeStore row = new AbstractAttributeStore();
		row.setString("rsb:element", kind(el));
		for (XmlAttribute a : el.attributes)
			if (!a.getName().startsWith("xmlns"))
				row.setString(a.getName(), a.getValue());
		return row;
	}

	public String getName()
	{
		return name;
	}
}
