/*
 * Script catch element that runs its child nodes only when a pending exception matches its code
 * pattern. The constructor accepts it only under a try, script, call or function element, and
 * rejects any attribute other than code. The pending error must be supplied through
 * setPendingException before execute runs. handleException then fills an error-scope variable with
 * the message, code, details and stack trace, and pushes it as the current item. cleanup pops and
 * clears that scope once the children have run.
 */
package RenvaNo;

import java.util.Enumeration;

public class CatchElement implements ScriptNode
{
	/**
	 * Four tag spellings are recognised as a catch element.
	 */
	static final ElementKeywords	CATCH_MARKER	= new ElementKeywords("catch", "rsb:catch", "api:catch", "arc:catch");
	private String							name			= null;
	private AttributeExpression				code;
	private boolean							handled			= false;
	private String							errorCode;
	private AbstractAttributeStore			errorScope;
	private String							errorVariable	= null;
	private ServiceException				pendingException;

	private XmlElement						xmlElement;

	public CatchElement(XmlElement xmlElement) throws ScriptParseException
	{
		this.xmlElement = xmlElement;
		name = CATCH_MARKER.resolveName(this.xmlElement);
		handled = false;

		ElementValidator.validate(this.xmlElement.getParent());
		if (!(TryElement.KEYWORDS.matches(this.xmlElement.getParent().getTagName()) || ScriptElement.KEYWORDS
				.matches(this.xmlElement.getParent().getTagName()) || CallElement.KEYWORDS.matches(this.xmlElement.getParent().getTagName()) || FunctionElement.KEYWORDS
				.matches(this.xmlElement.getParent().getTagName())))
			throw new ScriptParseException(getName(), getName() + " is not allowed as a child of "
					+ this.xmlElement.getParent().getName() + ".", this.xmlElement);

		int levels = 0;
		// The code pattern is "*" unless a code attribute replaces it.
		code = new AttributeExpression("*", this.xmlElement);

		Enumeration<XmlAttribute> en = this.xmlElement.attributes.elements();
		while (en.hasMoreElements())
		{
			XmlAttribute attr = en.nextElement();
			String name = attr.getName();
			String value = attr.getValue();

			if (name.equals("code"))
			{
				code = new AttributeExpression(value, this.xmlElement);
				levels++;
				continue;
			}

			throw new ScriptParseException(getName(), "Unknown attribute " + name + ".", this.xmlElement);
		}
	}

	public boolean isHandled()
	{
		return handled;
	}

	@Override
	public void execute(RequestParameters c) throws ServiceException
	{
		c.setPosition(xmlElement.position);
		c.enter(this);
		try
		{
			// With no pending exception, execute returns at once; handled stays false because
			// setPendingException reset it.
			if (this.pendingException == null)
				return;

			handled = handleException(this, pendingException, c);
			if (handled)
			{
				// cleanup sits in a finally block, so the pushed error scope is popped even when a
				// child node throws.
				try
				{
					Enumeration<XmlElement> en = this.xmlElement.getChildren().elements();
					while (en.hasMoreElements())
					{
						XmlElement childXmlElement = en.nextElement();
						ScriptNode e = childXmlElement.node;
						if (e != null)
							e.execute(c);
					}
				}
				finally
				{
					cleanup(this, c);
				}
			}
		}
		catch (ServiceException e)
		{
			c.onError(this, e);
			throw e;
		}
		finally
		{
			c.leave(this);
		}
	}

	public static boolean handleException(CatchElement e, ServiceException rse, RequestParameters c) throws ServiceException
	{
		if (rse == null)
			return false;
		// A non-dynamic pattern is evaluated once and cached in errorCode; dynamic patterns are
		// evaluated again on every match attempt.
		if (e.code.isDynamic() || e.errorCode == null)
			e.errorCode = e.code.evaluate(c);
		if (TypeHelper.matches(rse.getCode(), e.errorCode))
		{
			String description = rse.getMessage();
			if (description == null)
				description = TypeHelper.getStackTrace(rse);

			String stacktrace = TypeHelper.getStackTrace(rse);
			Throwable ex = rse;
			// Walks the cause chain, appending each inner exception's message and stack trace
			// after the outer trace, separated by the platform line separator.
			while (ex.getCause() != null)
			{
				ex = ex.getCause();
				stacktrace += System.getProperty("line.separator")
						+ "InnerException: " + ex.getMessage()
						+ System.getProperty("line.separator") + TypeHelper.getStackTrace(ex);
			}

			AbstractAttributeStore ivs = c.getCurrentItem();

			// The error variable and its scope are resolved once per element and reused; cleanup
			// empties the scope rather than discarding it.
			if (e.errorScope == null || e.errorVariable == null)
			{
				e.errorVariable = c.getVariableName("_error");
				e.errorScope = c.getVariable(e.errorVariable);
			}

			// _description and _message get the same text, which falls back to the stack trace
			// when the exception has no message.
			e.errorScope.set("_description", description);
			e.errorScope.set("_message", description);
			e.errorScope.set("_code", rse.getCode());
			e.errorScope.set("_details", rse.getDetails());
			e.errorScope.set("_stacktrace", stacktrace);

			// The scope's parent is set to the item that was current before the scope is pushed on
			// top of it.
			e.errorScope.setParent(ivs);
			c.pushItem(e.errorScope);

			return true;
		}
		return false;
	}

	public static void cleanup(CatchElement e, RequestParameters c) throws ServiceException
	{
		c.popItem();
		// Call this only after handleException has returned true, since it pops the item pushed
		// there and needs errorScope to be set.
		e.errorScope.setName((String) null);

		e.errorScope.clear();
	}

	public void setPendingException(ServiceException rse)
	{
		this.handled = false;
		this.pendingException = rse;
	}

	public String getName()
	{
		return name;
	}
}
