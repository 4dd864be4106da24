package RenvaNo;

// rsb:push: outputs the current item (or the named 'item') as a row.
class PushElement implements ScriptNode
{
	static final ElementKeywords KEYWORDS = new ElementKeywords("push", "rsb:push", "api:push", "arc:push");
	private final XmlElement element;
	private final String name;
	private final String item;

	public PushElement(XmlElement el) throws ScriptParseException
	{
		element = el;
		name = KEYWORDS.resolveName(el);
		ElementValidator.checkAttributes(el, name, "item");
		item = el.getAttribute("item");
	}

	@Override
	public void execute(RequestParameters c) throws ServiceException
	{
		c.run(this, element.position, () -> c.pushRow(item == null ? c.getCurrentItem() : c.getVariable(item)));
	}

	public String getName()
	{
		return name;
	}
}
