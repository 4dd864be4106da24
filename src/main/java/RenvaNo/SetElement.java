package RenvaNo;

// rsb:set attr="name" value="text": sets an attribute of the current item (or of the named 'item'); "name#" appends a value.
class SetElement implements ScriptNode
{
	static final ElementKeywords KEYWORDS = new ElementKeywords("set", "rsb:set", "api:set", "arc:set");
	private final XmlElement element;
	private final String name;
	private final AttributeExpression attr;
	private final AttributeExpression value;
	private final String item;

	public SetElement(XmlElement el) throws ScriptParseException
	{
		element = el;
		name = KEYWORDS.resolveName(el);
		ElementValidator.checkAttributes(el, name, "attr", "value", "item");
		attr = new AttributeExpression(ElementValidator.required(el, name, "attr"), el);
		value = new AttributeExpression(el.getAttribute("value"), el);
		item = el.getAttribute("item");
	}

	@Override
	public void execute(RequestParameters c) throws ServiceException
	{
		c.run(this, element.position, () -> {
			AbstractAttributeStore store = item == null ? c.getCurrentItem() : c.getVariable(item);
			store.setString(attr.evaluate(c), value.evaluate(c));
		});
	}

	public String getName()
	{
		return name;
	}
}
