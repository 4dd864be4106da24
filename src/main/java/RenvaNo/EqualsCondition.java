/*
 * Builds an equality condition from an XML element. The constructor reads each attribute of the
 * element into inherited fields, then picks a case-sensitive or case-insensitive comparison. It
 * rejects an element that has an unrecognised attribute or lacks attr or value.
 */
package RenvaNo;

import java.util.Enumeration;

/**
 * EqualsCondition handles the equals tag and its aliases.
 */
class EqualsCondition extends ConditionBase
{
	static final ElementKeywords EQUALS_OP = new ElementKeywords("equals", "rsb:equals", "api:equals", "arc:equals", "equal");

	/**
	 * Creates an instance of EqualsCondition condition.
	 * @param el ElementNode.
	 */
	public EqualsCondition(ElementNode el) throws ConditionException
	{
		element = el;
		// The tag name is resolved before the loop so that any exception thrown inside it can name
		// the tag.
		tagName = EQUALS_OP.resolve(el);
		defaultValue = null;
		int attrCount = 0;
		
		String ignoreFlag = null;

		Enumeration attrs = element.attributes.elements();
		while (attrs.hasMoreElements())
		{
			XmlAttribute attr = (XmlAttribute)attrs.nextElement();
			String name = attr.getName();
			String value = attr.getValue();

			// Attribute names match in any case; attr, item and value become expressions bound to
			// the element, while action and case are kept as raw text.
			if (name.equalsIgnoreCase("attr"))
			{
				this.attr = new AttributeExpression(value, element);
			}
			else if (name.equalsIgnoreCase("action"))
			{
				action = value;
			}
			else if (name.equalsIgnoreCase("item"))
			{
				item = new AttributeExpression(value, element);
			}
			else if (name.equalsIgnoreCase("value"))
			{
				this.value = new AttributeExpression(value, element);
			}
			else if (name.equalsIgnoreCase("case"))
			{
				ignoreFlag = value;
			}
			else
			{
				throw new ConditionException(tagName, "Unknown attribute " + name + ".", element);
			}
			attrCount++;
		}
		
		comparison = "equals";
		
		// Only "ignore" or "insensitive", in any case, switches the comparison; case="Ignore"
		// gives equalsignorecase, while case="yes" or no case attribute keeps equals.
		if (ignoreFlag != null && 
			(ignoreFlag.equalsIgnoreCase("ignore") || ignoreFlag.equalsIgnoreCase("insensitive"))) 
		{
			comparison = "equalsignorecase";
		}

		// Checked after the loop, so this error is reached only when every attribute present was a
		// known one.
		if (attr == null || value == null)
		{
			throw new ConditionException(tagName, "Attribute 'attr' and 'value' must be specified for " + tagName + ".", element);
		}
	}
	
	/**
	 * Gets the name of the condition.
	 * @return The name.
	 */
	public String getName()
	{
		return tagName;
	}
	
	private String tagName = null;
}
