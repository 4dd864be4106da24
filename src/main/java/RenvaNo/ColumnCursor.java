/*
 * Serves a list of row property bags as a result set. Before any read, each entry of columns3 is
 * turned into a ColumnBinding that either points at a position in the row's value vector or
 * carries an accessor for lookup by name. open and executeQuery both rebuild these bindings, and
 * readColumn applies them to the row at rowIndex. getCurrentValue and reset save and restore the
 * rows and bindings together, so a position can be rewound.
 */
package RenvaNo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ColumnCursor extends ResultSetBase
{

	/**
	 * Starts in loose matching with unqualified names. The setters below only take effect at the
	 * next open or executeQuery, because bindings are built there.
	 */
	public ColumnCursor(ServerContext context, Node node, List<PropertyBag> rows)
	{
		super(context, node);
		this.rows = rows;
		exactMatch = false;
		preferFullName = true;
		qualifyNames = false;
	}

	@Override
	public void open(Hashtable<String, SchemaContext> localTables)
		throws Exception
	{
		super.open(localTables);
		buildColumnNames();
	}

	@Override
	void executeQuery(Object parameters)
		throws Exception
	{
		// The parameter object becomes the new row list. Bindings are rebuilt because the first
		// row's column map may differ, and the cursor moves back before the first row.
		rows = (List<PropertyBag>)parameters;
		columnBindings = null;
		buildColumnNames();
		moveTo(-1);
	}

	/**
	 * readColumn reports any value equal to this object as null; a null skip value turns the check
	 * off.
	 */
	public void setSkipValue(Object value)
	{
		skipValue = value;
	}

	public void setQualifyNames(boolean flag)
	{
		qualifyNames = flag;
	}

	public void setExactMatch(boolean exactMatch)
	{
		this.exactMatch = exactMatch;
	}

	public void setPreferFullName(boolean preferFullName)
	{
		this.preferFullName = preferFullName;
	}

	@Override
	public int getRowCount()
	{
		return rows != null ? rows.size() : 0;
	}

	@Override
	public Object getCurrentValue()
	{
		// The snapshot holds references to the current row list and binding array, not copies, so
		// reset puts back exactly these objects.
		CursorState state = new CursorState();
		state.bindings = columnBindings;
		state.rows = rows;
		return state;
	}

	@Override
	public void reset(Object value)
	{
		CursorState state = (CursorState)value;
		columnBindings = state.bindings;
		rows = state.rows;
		super.reset(value);
	}

	@Override
	public boolean advance()
		throws Exception
	{
		// When rows is null, as after close or an executeQuery given null, this returns false
		// instead of delegating.
		return rows != null ? super.advance() : false;
	}

	@Override
	public boolean hasMoreRows()
		throws Exception
	{
		return rows != null ? super.hasMoreRows() : false;
	}

	@Override
	public void close()
		throws Exception
	{
		// Only a cursor not yet marked closed clears its rows and bindings and calls super.close.
		if(!closed)
		{
			columnBindings = null;
			rows = null;
			super.close();
		}
	}

	@Override
	protected Object readColumn(int index)
		throws Exception
	{
		// A binding index of zero or more is a position in the row's values; -1 and -2 mean lookup
		// by accessor. The row always comes from rowIndex, so the cursor must be on a row.
		ColumnBinding binding = columnBindings[index];
		int table = binding.index;
		String name = null;
		PropertyBag row = rows.get(rowIndex);
		if(row == null)
			return null;
		// a non-negative index reads the value by position, otherwise it is resolved by name
		if(table > -1)
		{
			// A position past the end of the vector leaves the value null instead of failing.
			// Lookup by name only happens for rows without a column map, so a negative binding on
			// a row with a map yields null.
			Vector values = ((DataRow)row).getValues();
			if(values.size() > table)
				name = (String)values.get(table);
		} else
		if(!row.hasColumnMap())
			name = ((DataRow)row).getNameMapper().resolve(binding.accessor, true);
		// For example, if skipValue is a marker string, a cell holding that same text comes back
		// as null.
		if(skipValue != null && skipValue.equals(name))
			return null;
		return name;
	}

	private void buildColumnNames()
		throws Exception
	{
		// The column map is taken from the first row only, so every row is assumed to share its
		// name-to-position layout. If the first row has no map, keys stays null and unprefixed
		// columns bind by name.
		HashMap keys = null;
		if(rows != null && rows.size() > 0 && ((DataRow)rows.get(0)).hasColumnMap())
			keys = ((DataRow)rows.get(0)).getColumnMap();
		// With no column specs the binding array is empty, so readColumn has nothing to index.
		if(columns3 == null)
		{
			columnBindings = new ColumnBinding[0];
			return;
		}
		int colCount = columns3.size();
		columnBindings = new ColumnBinding[colCount];
		for(int i = 0; i < columns3.size(); i++)
		{
			ColumnBinding binding = new ColumnBinding();
			ColumnSpec col = columns3.get(i).getSpec();
			// A spec with a prefix always binds by name with index -2, whatever the column map
			// holds.
			if(!StringUtils.isEmpty(col.prefix))
			{
				binding.index = -2;
				binding.accessor = TypeHelper.getAccessor(col.name);
			} else
			if(keys != null && col.name != null)
			{
				String originalName = col.name;
				String simpleName = StringUtils.toLower(originalName);
				String qualifiedName = null;
				String qualifiedNameLower = null;
				// Qualified names are only built when qualifyNames is on and exactMatch is off.
				// preferFullName picks the table alias; otherwise the table name is used.
				if(!exactMatch && qualifyNames)
				{
					String table = preferFullName ? col.getTable().getAlias() : col.getTable().getName();
					if(!StringUtils.isEmpty(table))
					{
						qualifiedName = (new StringBuilder()).append(table).append(".").append(originalName).toString();
						qualifiedNameLower = StringUtils.toLower(qualifiedName);
					}
				}
				// The first hit wins, from most to least specific. For example, column Id on alias
				// t with qualifyNames on tries t.Id, then t.id, then Id, then id.
				Object obj = null;
				if(qualifiedName != null && keys.containsKey(qualifiedName))
					obj = keys.get(qualifiedName);
				else
				if(qualifiedNameLower != null && keys.containsKey(qualifiedNameLower))
					obj = keys.get(qualifiedNameLower);
				else
				if(keys.containsKey(originalName))
					obj = keys.get(originalName);
				else
				if(keys.containsKey(simpleName))
					obj = keys.get(simpleName);
				// Map values must be Integer positions; a name not found gives index -1.
				binding.index = obj != null ? ((Integer)obj).intValue() : -1;
			} else
			{
				binding.index = -1;
				String name;
				// Without a column map, the name is prefixed with the table name when qualifyNames
				// is on. If the table has no name and a schema exists, the schema's default name
				// is used instead.
				if(qualifyNames)
				{
					String table = col.getTable().getName();
					if(table == null && schema != null)
						table = schema.getDefaultName();
					name = (new StringBuilder()).append(table).append(".").append(col.name).toString();
				} else
				{
					name = col.name;
				}
				if(name != null)
				{
					// The accessor is looked up first on the normalized name. If that returns
					// null, the spec's own name is unescaped, written back into the spec and tried
					// instead, so the spec changes as a side effect.
					String simpleName = StringUtils.normalizeName(name, true);
					if(col != null && (binding.accessor = TypeHelper.getAccessor(simpleName)) == null)
					{
						col.name = StringUtils.unescapeName(col.name);
						binding.accessor = TypeHelper.getAccessor(col.name);
					}
				}
			}
			columnBindings[i] = binding;
		}

	}

	/**
	 * Null after close, or after executeQuery receives null.
	 */
	private List<PropertyBag> rows;
	/**
	 * One binding per entry of columns3, indexed like readColumn's argument.
	 */
	private ColumnBinding columnBindings[];
	private Object skipValue;
	private boolean exactMatch;
	private boolean preferFullName;
	private boolean qualifyNames;



	/**
	 * Snapshot produced by getCurrentValue and consumed by reset.
	 */
	class CursorState
	{

		public List<PropertyBag> rows;
		public ColumnBinding bindings[];

		CursorState()
		{
		}
	}


	/**
	 * index is a value position when zero or more, -1 for name lookup, and -2 for prefixed
	 * columns.
	 */
	class ColumnBinding
	{

		public int index;
		public ColumnAccessor accessor;

		ColumnBinding()
		{
		}
	}

}
