package RenvaNo;

// Base of the condition elements: compares attribute 'attr' of the current (or 'item') item with 'value'; when it holds,
// runs the children, or for action="continue" goes on with the enclosing loop's next row.
abstract class ConditionBase implements ScriptNode
{
	protected XmlElement element;
	// used when the attribute is missing
	protected String defaultValue;
	protected AttributeExpression attr;
	protected AttributeExpression item;
	protected AttributeExpression value;
	protected String action;
	// equals, equalsignorecase, or check (the attribute has a value)
	protected String comparison;

	@Override
	public void execute(RequestParameters c) throws ServiceException
	{
		c.run(this, element.position, () -> {
			AbstractAttributeStore store = item == null ? c.getCurrentItem() : c.getItem(item.evaluate(c));
			String actual = store == null ? null : store.getString(attr.evaluate(c));
			if (actual == null)
				actual = defaultValue;
			if (!holds(actual, value == null ? null : value.evaluate(c)))
				return;
			if ("continue".equalsIgnoreCase(action))
				throw new ContinueException(element);
			c.executeChildren(element);
		});
	}

	protected boolean holds(String actual, String expected)
	{
		if (comparison.equals("equals"))
			return actual != null && actual.equals(expected);
		if (comparison.equals("equalsignorecase"))
			return actual != null && actual.equalsIgnoreCase(expected);
		return actual != null && actual.length() > 0;
	}
}
