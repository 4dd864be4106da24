package RenvaNo;

import java.util.ArrayList;

class PseudoColumnFilter implements ResultTable
{
	public PseudoColumnFilter(ResultTable delegate, SchemaContext columnInfo, String[] appendExclude, DiagnosticLogger log)
	{
		this.delegate = delegate;
		this.columnInfo = columnInfo;
		
		this.excluded = appendExclude;
		this.listener = log;
	}

	/**
	 * Returns a value indicating if the table holder has rows.
	 * @return True if has rows.
	 */
	public boolean hasRows() throws Exception
	{
		return delegate.hasRows();
	}
	
	/**
	 * Returns a value that indicates whether there are more records.
	 * @returns True if there are more records.
	 */
	public boolean hasMore() throws Exception
	{
		return delegate.hasMore();
	}

	/**
	 * Moves the record cursor to the specified absolute row number.
	 * @param rowIndex Row index (0 based).
	 * @return True if the operation was successfully completed; otherwise, false.
	 * An exception is thrown if the operation was not successful.
	 */
	public boolean seek(int rowIndex) throws Exception
	{
		return delegate.seek(rowIndex);
	}

	/**
	 * Opens the object for processing.
	 */
	public void open() throws Exception
	{
		delegate.open();
	}
	
	/**
	 * Returns a collection of ColumnDefinition objects that describe the columns,
	 * without the pseudo columns.
	 * @return The schema column definitions.
	 */
	public ColumnDefinition[] getColumns() throws Exception
	{
		// The filtered columns and indexMap are built once, on the first call, and reused after
		// that.
		if (filtered != null) return filtered;
		
		ColumnDefinition[] columns = delegate.getColumns();
		
		ArrayList filteredColumns = new ArrayList();
		ArrayList indexMapping = new ArrayList();
		for (int i = 0; i < columns.length; i++)
		{
			ColumnDefinition column = columns[i];
			
			// Auto-increment columns and excluded type names are kept as they are, without the
			// pseudo-column lookup.
			if (column.isAutoIncrement() || StringUtils.containsString(excluded, column.getTypeName()))
			{
				filteredColumns.add(column);
				indexMapping.add(i);
				continue;
			}
			
			boolean ok = false;
			// A ServiceException during the lookup counts the column as not pseudo, so the column
			// is kept.
			try 
			{
				String pseudo = columnInfo.getColumn(column.getTypeName()).getValue("IsPseudoColumn");
				ok = StringUtils.parseBoolean(pseudo, false);
			}
			catch (ServiceException ex) 
			{
				ok = false;
			}

			// Pseudo columns get no indexMap entry, so their positions vanish from the filtered
			// view.
			if (ok)
			{
				if (listener != null)listener.log(5, Messages.LOG_CATEGORY, "Discard the pseudo column: " + column.getTypeName());
			}
			else
			{
				// Indexed columns are rebuilt as a ListDefinition with the flag after isUnique set
				// to false. Other columns pass through unchanged.
				if (!column.isIndexed())
				{
					filteredColumns.add(column);
					indexMapping.add(i);
				}
				else
				{
					filteredColumns.add(
						new ListDefinition(
							column.getOrdinal(),
							column.getName(),
							column.getDisplayName(),
							column.getDescription(),
							column.getHelpUrl(),
							column.getTypeName(),
							column.getDefaultLabel(),
							column.getMaxLength(),
							column.getPrecision(),
							column.getDecimalDigits(),
							column.getScale(),
							column.getPosition(),
							column.isHidden(),
							column.isReadOnly(),
							column.isRequired(),
							column.isUnique(),
							false,
							column.isAutoIncrement(),
							column.isCalculated(),
							column.getDefaultValue(),
							column.getExpression(),
							ChoiceUtils.getChoices((ValueLookup)column)));
					
					indexMapping.add(i);
				}
			}
		}

		// indexMap[i] is the underlying index of filtered column i. If the underlying columns are
		// 0, 1 and 2 and column 1 is pseudo, indexMap is {0, 2}.
		filtered = (ColumnDefinition[])filteredColumns.toArray(new ColumnDefinition[0]);
		indexMap = new int[indexMapping.size()];
		for (int i = 0; i < indexMapping.size(); i++)
		{
			indexMap[i] = (Integer)indexMapping.get(i);
		}
		
		return filtered;
	}

	/**
	 * Gets data at the specified index.
	 * @param index Index of the data to retrieve.
	 * @return Data at the <b>index</b> (0-based).
	 */
	public Object getValue(int index) throws Exception
	{
		// getColumns must have run first, because indexMap is built there.
		index = indexMap[index];
		return delegate.getValue(index);
	}
	
	/**
	 * Gets cell value.
	 * @param recordIndex The first index, mapped to the underlying table.
	 * @param columnIndex The second index.
	 * @return The cell value.
	 */
	public Object getCellValue(int recordIndex, int columnIndex) throws Exception
	{
		recordIndex = indexMap[recordIndex];
		return delegate.getCellValue(recordIndex, columnIndex);
	}

	/**
	 * Gets the number of columns in the result set.
	 * @return The number of columns.
	 */
	public int getColumnCount()
	{
		// Returns 0 until getColumns has run.
		if (filtered != null) return filtered.length;
		return 0;
	}
	
	/**
	 * Gets the number of rows in the result set.
	 * @return The number of records.
	 */
	public int getRowCount() throws Exception
	{
		return delegate.getRowCount();
	}
	
	/**
	 * Sets options to produce specific result.
	 * @param options Column value formating options.
	 */
	public void setOptions(ObjectHandler options)
	{
		delegate.setOptions(options);
	}
	
	private final ResultTable delegate;
	private final SchemaContext columnInfo;
	private DiagnosticLogger listener;
	
	private ColumnDefinition[] filtered;
	private int[] indexMap;
	private final String[] excluded;
}
