package RenvaNo;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Base class for result sets whose rows are read through a cursor over mapped columns
 */
public abstract class ResultSetBase extends DelegatingCursor {
	protected Node statement;
	protected Principal schema;
	protected ExpressionList<QueryElement> columns3;
	protected String[] columnNames;
	protected ColumnMapper columnMapper;
	/**
	 * -1 means before the first row, and getValue refuses to read in that state.
	 */
	protected int rowIndex;
	protected boolean readOnly;
	/**
	 * -1 means no count has been set, and getCachedRowCount returns it as is.
	 */
	private int rowCount;
	private BinaryReader binaryReader;
	private InputStream currentStream;
	/**
	 * These identify the cell of currentStream, and only one stream is open at a time.
	 */
	private int streamRow, streamColumn;
	private Object[] streamBuffer;
	private PropertyBag namedValues;

	protected ResultSetBase(ServerContext context, Node statement) {
		super(context, null);
		this.statement = statement;
		if (statement != null) {
			this.schema = statement.getPrincipal();
			this.columns3 = statement.getExpressions();
		} else {
			this.schema = null;
			this.columns3 = null;
		}
		this.rowCount = -1;
		this.rowIndex = -1;
		this.streamRow = -1;
		this.streamColumn = -1;
		this.columnNames = null;
	}

	/**
	 * Opens this result set
	 *
	 * @param schemas schemas to find definitions for the columns
	 */
	public void open(Hashtable<java.lang.String, SchemaContext> schemas) throws Exception {
		// A mapper given through setColumnMapper is kept. The default mapper is built only when
		// none was set.
		if (columnMapper == null) {
			columnMapper = new SchemaColumnMapper(context, statement, schemas,
					context.getOption(ConnectionOption.FlexibleSchema, false));
		}
		initColumns(columns3);
		initConverters();
	}

	/**
	 * Sets read-only mode
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Sets number of rows in recordset
	 *
	 * @param rowCount row count
	 */
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * Sets column mapper
	 *
	 * @param columnMapper
	 */
	public void setColumnMapper(ColumnMapper columnMapper) {
		this.columnMapper = columnMapper;
	}

	/**
	 * Sets extra values that columns with an extension are read from
	 *
	 * @param namedValues
	 */
	public void setNamedValues(PropertyBag namedValues) {
		this.namedValues = namedValues;
		// Names are built only once and need columns3, so a statement must have been given.
		if (columnNames == null) {
			buildColumnNames();
		}
	}

	/**
	 * Returns the current Java object to operate on, if any
	 */
	public Object getCurrentValue() {
		return null;
	}

	/**
	 * Resets cursor to move cursor again
	 */
	public void reset(Object state) {
		rowIndex = -1;
		currentStream = null;
		streamRow = -1;
		streamColumn = -1;
		streamBuffer = null;
	}

	/**
	 * Returns our recordcount
	 */
	@Override
	public abstract int getRowCount();

	/**
	 * Moves to previous row
	 */
	@Override
	public boolean movePrevious() throws Exception {
		// From the first row this returns false and never goes back to -1.
		if (rowIndex > 0) {
			rowIndex--;
			return true;
		}
		return false;
	}

	/**
	 * Moves to next row
	 */
	@Override
	public boolean moveNext() throws Exception {
		int n = getRowCount();
		if (options != null) {
			options.log(6, Messages.A, "QueryRS.Cursor: {0} of {1}", rowIndex + 1, n);
		}
		// Example: with 3 rows, starting at -1 it returns true three times, then false. A count of
		// 0 or -1 always returns false.
		if (rowIndex < n - 1) {
			rowIndex++;
			return true;
		}
		return false;
	}

	/**
	 * Seeks to a speciufied row
	 */
	@Override
	public boolean seekTo(int row) throws Exception {
		int rowCount = getRowCount();
		// Accepts -1 (before the first row) through rowCount - 1.
		if (row < -1 || row >= rowCount) {
			throw ErrorFactory.create(ErrorCategory.CORE, "Index out of range: The index must be between 1 and {0}.", 0,
					rowCount);
		}
		this.rowIndex = row;
		return true;
	}

	// moves to a row (-1: before the first), as seekTo
	@Override
	public boolean moveTo(int row) throws Exception {
		return seekTo(row);
	}

	/**
	 * Closes physical recordset
	 */
	@Override
	public void close() throws Exception {
		this.statement = null;
		this.schema = null;
		this.columns3 = null;
		this.rowCount = -1;
		this.rowIndex = -1;
		this.namedValues = null;
		this.columnMapper = null;
		closeStream();
		super.close();
	}

	/**
	 * Returns value of a specified column (with default target class)
	 */
	@Override
	public Object getObject(int column) throws Exception {
		// -99 stands for the column's own type.
		return getValue(column, -99, -1);
	}

	/**
	 * Returns value of a specified column
	 */
	@Override
	public Object getValue(int column, int type) throws Exception {
		return getValue(column, type, -1);
	}

	@Override
	public int getCachedRowCount() throws Exception {
		return rowCount;
	}

	@Override
	public int getPosition2() throws Exception {
		return rowIndex;
	}

	abstract void executeQuery(Object depth) throws Exception;

	/**
	 * Reads the raw value of a column
	 *
	 * @param column position to read
	 */
	protected abstract Object readColumn(int column) throws Exception;

	/**
	 * Builds the names to look up named values for columns with an extension
	 */
	private void buildColumnNames() {
		// Entries stay null for columns without an extension, and those are read through
		// readColumn.
		columnNames = new String[columns3.size()];
		for (int i = 0; i < columns3.size(); i++) {
			QueryElement qe = columns3.get(i);
			ColumnMeta ci = qe.getOwner();
			if (!StringUtils.isEmpty(ci.extension)) {
				columnNames[i] = ci.getColumnInfo().getTypeName();
			}
		}
	}

	/**
	 * Initializes the columns mapping
	 *
	 * @param c columns to query
	 */
	public void initColumns(ExpressionList<QueryElement> c) throws Exception {
		int n = c == null ? 0 : c.size();
		this.columns = new ColumnDefinition[n];

		for (int i = 0; i < n; i++) {
			QueryElement column = c.get(i);

			// Every column must map. The error names the title when the column is nullable,
			// otherwise the name.
			ColumnDefinition source = this.columnMapper.map(this.schema, column);
			if (source == null) {
				throw ErrorFactory.create(ErrorCategory.CORE, "The column '{0}' was not found.",
						new Object[] { column.isNullable() ? column.getTitle() : column.getName() });
			}

			String schemaName = source.getDescription();
			String schemaId, columnName;
			if (StringUtils.isEmpty(schemaName)) {
				schemaId = null;
				columnName = null;
			} else {
				Principal alias = column.getParent();
				if (alias == null) {
					alias = statement.getPrincipal();
				}
				// The alias comes from the column's parent first, then from the statement's
				// principal.
				columnName = alias == null ? schemaName : alias.getAlias();
				schemaId = schemaName;
			}
			this.columns[i] = ListDefinition.create(i, schemaId, columnName, source.getTypeName(), column.getTitle(),
					source);
			ColumnMeta q = createColumnInfo(column, this.columns[i]);
			// The owner is replaced so buildColumnNames later reads this ColumnMeta and its
			// extension.
			column.setOwner(q);
		}
	}

	/**
	 * Builds the column info and resolves the internal name of the column
	 */
	private ColumnMeta createColumnInfo(QueryElement column, ColumnDefinition source) {
		// Later steps override earlier ones: type name, then internalcolumnname, then title for
		// non-ColumnReference columns, then title under SourceResolvesAliases.
		ColumnMeta r = new ColumnMeta(source);
		r.internalName = r.getColumnInfo().getTypeName();
		String c = column.getTitle();
		if (StringUtils.isEmpty(r.internalName)) {
			r.internalName = "";
		}
		if (StringUtils.isEmpty(c)) {
			c = "";
		}
		if (!context.getOption(ConnectionOption.CaseSensitive, false)) {
			// The title is lowercased unless CaseSensitive is set.
			c = c.toLowerCase();
		}
		String extension = r.getColumnInfo().getValue("extension");
		if (!StringUtils.isEmpty(extension)) {
			r.extension = extension;
		}
		String schemaName = r.getColumnInfo().getDescription();
		if (StringUtils.isEmpty(schemaName) && schema != null) {
			schemaName = schema.getName();
		}
		if (context != null && !StringUtils.isEmpty(schemaName)) {
			if (context.getOption(ConnectionOption.UseInternalName, false) && !ObjectFilter.isValidName(schemaName)) {
				String internalName2 = source.getValue("internalcolumnname");
				if (!StringUtils.isEmpty(internalName2)) {
					r.internalName = internalName2;
				}
			}
		}
		if (!(column instanceof ColumnReference)) {
			r.internalName = c;
		}
		if (context.getOption(ConnectionOption.SourceResolvesAliases, false)) {
			if (schema != null && !ObjectFilter.isValidName(schema.getName()) && column.isNullable()) {
				r.internalName = c;
			}
		}
		return r;
	}

	/**
	 * Returns value of a specified column
	 *
	 * @param column       position to get
	 * @param targetType   type to cast value to (-99 for the column's own type)
	 * @param targetLength length of the value if targetType allows so {-1 if default)
	 */
	private Object getValue(int column, int targetType, int targetLength) throws Exception {
		if (this.rowIndex == -1) {
			throw ErrorFactory.create(ErrorCategory.CORE,
					"You must iterate through the result set and check for the next row before reading from it.");
		}
		ColumnDefinition col = this.columns[column];
		int maxLength = col.getMaxLength();

		if (targetType == -99) {
			// -99 resolves to the column's type code, which is held in maxLength.
			targetType = maxLength;
		}

		switch (maxLength) {
		case 2: // NUMERIC
		case 3: // DECIMAL
			if (targetLength == -1) {
				// NUMERIC and DECIMAL take their default length from the column's position value.
				targetLength = col.getPosition();
			}
			break;
		}

		// Named values skip readColumn and all conversion.
		if (columnNames != null) {
			String columnName = columnNames[column];
			if (!StringUtils.isEmpty(columnName)) {
				return namedValues.getValue(columnName);
			}
		}

		Object value = readColumn(column);
		if (targetType == -2 || targetType == -3 || targetType == -4) {
			// handle binary types
			if ((maxLength == -2 || maxLength == -3) && col.getPrecision() == 3) {
				BinaryReader binaryReader = getBinaryReader();
				if (binaryReader != null && (value instanceof String)) {
					return readStream(binaryReader, col, column, (String) value);
				}
			}
		} else { // disallow conversions for binary types
			// Converting to -6 is rejected for binary, varbinary, image and blob columns.
			if (targetType == -6) {
				switch (maxLength) {
				case -2: // binary
				case -3: // varbinary
				case -4: // image
				case 2004: // blob
					throw ErrorFactory.create(ErrorCategory.CORE,
							ErrorMessages.format("It doesn't support to convert the '{0}' to '{1}'.",
									ObjectFilter.typeName(maxLength), ObjectFilter.typeName(targetType)));
				}
			}
		}

		try {
			// Use unsigned type codes, if the property IsUnsigned was used
			if (StringUtils.getBoolean(col.getValue("IsUnsigned"), false)) {
				int unsignedType = TypeUtils.getTypeCode(maxLength);
				// The unsigned code replaces the target only when the target is the column's own
				// type or compatible with it.
				if (targetType == maxLength || TypeCompatibility.isCompatible(targetType, unsignedType)) {
					targetType = unsignedType;
				}
			}

			return this.converters[column].convert(value, targetType, targetLength);
		} catch (Exception ex) {
			StringBuilder errMsg = new StringBuilder();

			// With hideCustomerData set, the message leaves out the value and the original
			// exception.
			if (hideCustomerData == true) {
				errMsg.append("Error obtaining value for column '" + col.getTypeName() + "'. ");
			} else {
				errMsg.append("Error obtaining value '" + value + "' for column '" + col.getTypeName() + "'. ");
			}

			errMsg.append("Failed to convert  to datatype: '" + ObjectFilter.typeName(targetType)
					+ "'. The original datatype of the column is: '" + ObjectFilter.typeName(maxLength) + "'.");

			if (!hideCustomerData) {
				errMsg.append(" Original Exception: " + StringUtils.describe(ex));
			}

			// For included types the failure is logged and null is returned instead of throwing.
			if (isTypeIncluded(targetType)) {
				if (options != null) {
					options.log(0, Messages.B, errMsg.toString());
				}
				return null;
			} else {
				if (hideCustomerData == true) {
					throw ErrorFactory.create(ErrorCategory.CORE, errMsg.toString());
				} else {
					throw ErrorFactory.create(ErrorCategory.CORE, ex, errMsg.toString());
				}
			}

		}
	}

	/**
	 * Reads stream from a specified value
	 *
	 * @param binaryReader binary reader to use
	 * @param column       column definition in question
	 * @param columnIndex  zero-based column index
	 * @param formatValue  raw value
	 * @return stream to read the value from, or null
	 */
	private Object readStream(BinaryReader binaryReader, ColumnDefinition column, int columnIndex, String formatValue)
			throws Exception {
		if (currentStream != null) {
			// A stream can be taken only once per cell. Asking for the same row and column again
			// fails; asking for another cell closes the previous stream.
			if (streamRow == getPosition2() && streamColumn == columnIndex) {
				throw ErrorFactory.create(ErrorCategory.CORE,
						"The data has been accessed and is not available for this column or parameter.");
			}
			closeStream();
		}

		InputStream s = null;
		PropertyBag view = RecordSetFactory.createDefaultView();
		view.put("Value", formatValue);

		// Other contexts yield a null stream, but the cell is still recorded.
		if (context instanceof ClientConnection) {
			s = binaryReader.read((ClientConnection) context, column, view);
		}
		this.streamRow = getPosition2();
		this.streamColumn = columnIndex;
		currentStream = s;
		return s;
	}

	/**
	 * Closes current input stream opened
	 */
	private void closeStream() {
		if (currentStream != null) {
			try {
				// Close errors are ignored, and the reference is cleared in any case.
				currentStream.close();
			} catch (Exception ex) {
				// do nothing
			} finally {
				currentStream = null;
			}
		}
		streamRow = -1;
		streamColumn = -1;
		streamBuffer = null;
	}

	/**
	 * Returns a binary readers initialized
	 */
	private BinaryReader getBinaryReader() throws Exception {
		if (this.binaryReader == null) {
			// The option holds a Class that is instantiated once and cached. When the option is
			// absent, this returns null and checks again on every call.
			Object binaryReaderClz = context.getOption(ConnectionOption.BinaryDataOperation);
			if (binaryReaderClz != null) {
				this.binaryReader = (BinaryReader) ((Class<?>) binaryReaderClz).newInstance();
			}
		}
		return binaryReader;
	}
}
