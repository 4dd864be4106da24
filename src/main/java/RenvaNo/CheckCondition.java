package RenvaNo;

// rsb:check: runs its children when attribute 'attr' has a non-empty value.
class CheckCondition extends ConditionBase
{
	static final ElementKeywords KEYWORDS = new ElementKeywords("check", "rsb:check", "api:check", "arc:check");
	private final String name;

	public CheckCondition(XmlElement el) throws ScriptParseException
	{
		element = el;
		name = KEYWORDS.resolveName(el);
		ElementValidator.checkAttributes(el, name, "attr", "item", "action");
		attr = new AttributeExpression(ElementValidator.required(el, name, "attr"), el);
		if (el.getAttribute("item") != null)
			item = new AttributeExpression(el.getAttribute("item"), el);
		action = el.getAttribute("action");
		comparison = "check";
	}

	public String getName()
	{
		return name;
	}
}
