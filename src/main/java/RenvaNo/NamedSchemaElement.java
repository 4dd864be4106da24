/*
 * Base for schema elements that carry a fixed name, title and nullability, plus an owner that can
 * be changed. Most answers are defaults for subclasses to override: no parent, no base type,
 * writable, visible and not positional. getQualifiedName and getParentName build on getParent, and
 * getTypeInfo builds on getBaseType, so overriding those methods changes the derived values.
 * Subclasses must implement accepts.
 */
package RenvaNo;

/**
 * Base class for named schema elements.
 *
 */
public abstract class NamedSchemaElement extends Expression
implements SchemaMember
{
	private final String name;

	private final String title;

	private final boolean nullable;

	private SchemaOwner owner;

	protected NamedSchemaElement(String name, String title, boolean nullable)
	{
		this.name = name;
		this.title = title;
		this.nullable = nullable;
	}

	public String getName()
	{
		return this.name;
	}

	public String getTitle()
	{
		return this.title;
	}

	public Principal getParent()
	{
		return null;
	}

	public String getParentName()
	{
		Principal parent = getParent();
		if (parent != null)
		{
			return parent.getName();
		}

		return null;
	}

	// the table the element is qualified with (its parent's name), or null
	public String getTableName()
	{
		return getParentName();
	}

	/**
	 * Joins the parent's qualified name and this element's name with a dot, using the title when
	 * the name is null. For example, parent "db.orders" with name "id" gives "db.orders.id", and
	 * no parent gives "id". With a parent but no name or title, the result ends in a bare dot.
	 */
	public String getQualifiedName()
	{
		StringBuffer result = new StringBuffer();
		Principal parent = getParent();
		if (parent != null)
		{
			result.append(parent.getQualifiedName());
		}

		// Testing the buffer length instead of the parent avoids a leading dot when the parent's
		// qualified name is empty.
		if (result.length() > 0)
		{
			result.append(".");
		}

		if (getName() != null)
		{
			result.append(getName());
		}
		else
		{
			if (getTitle() != null)
			{
				result.append(getTitle());
			}
		}

		return result.toString();
	}

	public Expression getBaseType()
	{
		return null;
	}

	public boolean isReadOnly()
	{
		return false;
	}

	public boolean isVisible()
	{
		return true;
	}

	/**
	 * Type information comes from the base type's result type. With the default null base type it
	 * is TypedValue.getNull().
	 */
	public TypedValue getTypeInfo()
	{
		Expression base = getBaseType();
		if (base != null)
		{
			return base.getResultType();
		}
		
		return TypedValue.getNull();
	}

	public Expression getSuperType()
	{
		return null;
	}

	public boolean isNullable()
	{
		return this.nullable;
	}

	// a column given by its position (getPosition) instead of a name; no element of the syntax tree is yet
	public boolean isPositional()
	{
		return false;
	}

	public Object getPosition()
	{
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends SchemaOwner> T getOwner()
	{
		// Unchecked cast: the caller chooses T, and a wrong choice shows up as a
		// ClassCastException only where the result is used.
		return (T) this.owner;
	}

	public void setOwner(SchemaOwner o)
	{
		this.owner = o;
	}

	@Override
	protected void copyFrom(Expression item)
	{
		// Only the owner is copied, because name, title and nullable are final and fixed by the
		// constructor.
		owner = ((NamedSchemaElement) item).owner;
	}

	public void accept(QueryVisitor visitor) throws Exception
	{
		visitor.visitField(this);
	}
	
	public abstract boolean accepts(String value);
}
