/*
 * Holds a string-keyed attribute table that is created only on first write, and declares the
 * abstract accessors and request and response handlers that a concrete subclass must provide.
 */
package RenvaNo;

import java.util.Hashtable;

public abstract class AttributeHolder
{
	protected boolean initialized;
	protected Hashtable<String, Object> attributes;
	protected Hashtable<String, Object> tempAttributes;

	/**
	 * Returns null both for a missing key and before any attribute has been set, because the table
	 * does not exist until the first write.
	 */
	public Object getAttribute(String key)
	{
		return this.attributes == null ? null : this.attributes.get(key);
	}

	public void setAttribute(String key, Object value)
	{
		if (this.attributes == null)
		{
			this.attributes = new Hashtable<>();
		}

		// Hashtable rejects null values, so a null value is treated as a request to remove the
		// key.
		if (value == null)
		{
			this.attributes.remove(key);
		}
		else
		{
			this.attributes.put(key, value);
		}
	}

	public void clearAttributes()
	{
		if (this.attributes != null)
		{
			this.attributes.clear();
		}
	}

	public abstract SharePointContext getConnectionSettings();

	public abstract ValueConverter getInput();

	public abstract ValueConverter getOutput();

	public abstract QueryOutput getSession();

	public abstract ExpressionEvaluator getStatus();

	public abstract ColumnInfo processRequest(QueryElement element) throws Exception;

	public abstract CompiledExpression processResponse(FunctionCall call) throws Exception;

	public abstract boolean isConnected();

	public abstract Hashtable<String, Object> getAttributes();
}
