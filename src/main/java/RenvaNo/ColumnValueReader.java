package RenvaNo;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

// Reads the select items of a statement from the rows of a ColumnSource, each through its ValueExtractor;
// a reader that usesCache() extracts each value once per row and keeps it in the row cache (CachedValueReader).
public class ColumnValueReader implements RowReader {
	private static final Object NOT_READ = new Object();
	protected final ServerContext context;
	protected final DiagnosticLogger logger;
	protected final Node root;
	protected final ColumnSource source;
	protected ColumnDefinition[] columns;
	protected ValueExtractor[] extractors;
	protected int[] cachedIndexes;
	protected PropertyBag currentRow;
	private Object[] cache;
	private List<PropertyBag> rows;
	private int position = -1;

	public ColumnValueReader(ServerContext ctx, Node root, ColumnSource source) {
		this.context = ctx;
		this.logger = ctx == null ? null : ctx.getLogger();
		this.root = root;
		this.source = source;
	}

	// defines a column for each select item of the statement and gets the rows
	public void open() throws Exception {
		ExpressionList<QueryElement> items = root.getExpressions();
		int n = items.size();
		columns = new ColumnDefinition[n];
		extractors = new ValueExtractor[n];
		cachedIndexes = new int[n];
		cache = new Object[n];
		for (int i = 0; i < n; i++)
			columns[i] = createColumn(i, items.get(i).getAlias(), items.get(i), source.getExtractor(items.get(i)));
		rows = source.getRows();
		moveTo(-1);
	}

	// the column of item rno named varName (the item's own name when empty)
	protected ColumnDefinition createColumn(int rno, String varName, QueryElement base, ValueExtractor extractor) throws Exception {
		ColumnDefinition column = createColumn(rno, base, extractor);
		return StringUtils.isEmpty(varName) ? column : new ColumnDefinition(varName, column.getMaxLength(), column.getPrecision());
	}

	// the column of item rno, of its extractor's type; cached at its own position in the row cache when usesCache()
	protected ColumnDefinition createColumn(int rno, QueryElement base, ValueExtractor extractor) throws Exception {
		extractors[rno] = extractor;
		cachedIndexes[rno] = usesCache() ? rno : -1;
		int type = TypeCodes.toTypeCode(extractor.getDescriptor(context).typeName);
		return new ColumnDefinition(base.getTitle(), type, type == Types.VARCHAR ? 2000 : 20);
	}

	protected boolean usesCache() {
		return false;
	}

	// value of column colIndex as targetType (-99: as extracted)
	protected Object getValue(int colIndex, int targetType, int targetScale) throws Exception {
		if (currentRow == null)
			return null;
		return convert(targetType, targetScale, extractors[colIndex].extract(context, currentRow), extractors[colIndex]);
	}

	// value of column colIndex kept at index of the row cache, extracted on its first read in the row
	protected Object getCachedValue(int colIndex, int targetType, int index) throws Exception {
		if (cache[index] == NOT_READ)
			cache[index] = extractors[colIndex].extract(context, currentRow);
		return convert(targetType, -1, cache[index], extractors[colIndex]);
	}

	private Object convert(int targetType, int targetScale, Object data, ValueExtractor extractor) throws Exception {
		if (targetType == -99)
			return data;
		int columnType = TypeCodes.toTypeCode(extractor.getDescriptor(context).typeName);
		return targetType == columnType ? data : convertValue(targetType, targetScale, data, extractor, columnType);
	}

	// data extracted as columnType, converted to targetType
	protected Object convertValue(int targetType, int targetScale, Object data, ValueExtractor extractor, int columnType) throws Exception {
		return ConverterFactory.convert(data, targetType, targetScale, null);
	}

	@Override
	public boolean next() throws Exception {
		if (columns == null)
			open();
		return moveTo(position + 1);
	}

	@Override
	public boolean previous() throws Exception {
		return moveTo(position - 1);
	}

	@Override
	public boolean moveTo(int row) throws Exception {
		int n = rows == null ? 0 : rows.size();
		position = Math.max(-1, Math.min(row, n));
		currentRow = position >= 0 && position < n ? rows.get(position) : null;
		if (cache != null)
			Arrays.fill(cache, NOT_READ);
		return currentRow != null;
	}

	@Override
	public void close() throws Exception {
		rows = null;
		currentRow = null;
	}

	@Override
	public ColumnDefinition[] getColumns() throws Exception {
		if (columns == null)
			open();
		return columns;
	}

	@Override
	public Object getObject(int column) throws Exception {
		return getValue(column, -99, -1);
	}

	@Override
	public Object getObject(int column, int type) throws Exception {
		return getValue(column, type, -1);
	}

	@Override
	public int getColumnCount() {
		return columns == null ? 0 : columns.length;
	}

	@Override
	public int getRowCount() throws Exception {
		return rows == null ? 0 : rows.size();
	}

	// values are read as extracted: no object handler applies
	@Override
	public void setHandler(ObjectHandler handler) {
	}

	@Override
	public int getPosition2() throws Exception {
		return position;
	}
}
