/*
 * Each reported column becomes a numbered entry in a SchemaContext, in the order it arrives. In
 * strict mode, a missing definition is replaced by a placeholder VARCHAR column, and
 * COLUMN_NOT_FOUND errors tell the caller to continue. Hidden columns, and pseudo-columns that the
 * filter rejects, are left out. Exceptions raised during those checks are stored for
 * getLastException instead of being thrown.
 */
package RenvaNo;

import java.sql.Types;

/*
* This callback collects the columns that the provider returns while parsing the SQL.
*
*/

public class ColumnCollector extends Object implements ColumnCallback
{
	private Exception			lastException;

	private SchemaContext		collector;

	private boolean				includeAll	= false;
	private boolean				strictMode	= false;
	private ColumnFilter		filter;

	public ColumnCollector(boolean strict)
	{
		super();

		collector = new SchemaContext();
		strictMode = strict;
	}

	public void setIncludeAll(boolean b)
	{
		includeAll = b;
	}

	public void setFilter(ColumnFilter visitor)
	{
		filter = visitor;
	}

	@Override
	public void foundColumn(DataContext dataContext, Principal dim, NamedSchemaElement column, ColumnDefinition value)
	{

		// Outside strict mode value must be non-null, because value.getTableName() is called on it
		// unconditionally below.
		if (strictMode)
		{
			String schemaName = (dim != null ? dim.getSchemaName() : "");
			String tbName = column.getTableName();

			if (value == null)
				value = new ColumnDefinition(-1, "", "", schemaName, tbName, Types.VARCHAR, 0, 2000, 0, 0, false, false,
						false, true, true, false, false, null, null, null);
		}

		String dimtable = value.getTableName();
		String cname = value.getColumnName();
		// When a principal is supplied, its table name overrides the one from the column
		// definition.
		if (dim != null)
			dimtable = dim.getTableName();

		boolean skip = false;
		// Only IdExpression columns are checked for skipping and keep the definition's column
		// name; other expressions use their own name.
		if (column instanceof IdExpression)
		{
			try
			{
				// The filter is consulted only for pseudo-columns; with no filter set, a
				// pseudo-column is kept unless it is hidden.
				if (StringUtils.toBoolean(value.getProperty("IsPseudoColumn"), false) && filter != null
						&& !filter.accepts(dimtable, cname))
					skip = true;
				else if (value.isHidden())
					skip = true;
			}
			catch (Exception e)
			{
				// If the checks throw, skip is still false, so the column is added anyway and the
				// exception is kept.
				lastException = e;
			}
		}
		else
			cname = column.getName();

		if (!skip)
			collector.addColumn(createColumnDefinition(collector.getColumnCount(), value, dimtable, cname));
	}

	@Override
	public void foundException(DataContext dc, Principal dim, NamedSchemaElement name, ServiceException e, boolean[] bcontinue)
	{
		if (strictMode)
		{
			String eCode = ErrorFactory.getErrorCode((ErrorContext) null, (Throwable) e);
			if (StringUtils.equalsIgnoreCase(eCode, "COLUMN_NOT_FOUND"))
				bcontinue[0] = true;
		}
	}

	public SchemaContext getCollector()
	{
		return collector;
	}

	public Exception getLastException()
	{
		return lastException;
	}

	private ListDefinition createColumnDefinition(int index, ColumnDefinition o, String dimTableName, String cname)
	{
		ListDefinition c;

		// includeAll forces the column to be selectable and clears its read-only and required
		// flags, whatever the source definition says.
		if (includeAll)
		{
			c = new ListDefinition(index, o.getCatalogName(), o.getSchemaName(), o.getTableName(), dimTableName, cname, cname,
					o.getDataType(), o.getFlags(), o.getColumnSize(), o.getPrecision(), o.getScale(), o.isKey(), o.isAutoIncrement(), o.isHidden(), true, o.isNullable(),
					false, false, o.getDefaultValue(), o.getDescription(), ValueLookup.lookup((ColumnInfo) o));
		}
		else
		{
			c = new ListDefinition(index, o.getCatalogName(), o.getSchemaName(), o.getTableName(), dimTableName, cname, cname,
					o.getDataType(), o.getFlags(), o.getColumnSize(), o.getPrecision(), o.getScale(), o.isKey(), o.isAutoIncrement(), o.isHidden(), o.isSelectable(), o.isNullable(),
					o.isReadOnly(), o.isRequired(), o.getDefaultValue(), o.getDescription(), ValueLookup.lookup((ColumnInfo) o));
		}

		return c;
	}
}
