package RenvaNo;

/**
 * Column reader that always reports cache use. Columns with a non-negative cached index are served
 * from the cache, all others through their extractor.
 */
public class CachedValueReader extends ColumnValueReader {

	public CachedValueReader(ServerContext ctx, Node root,
			ColumnSource column) {
		super(ctx, root, column);
	}

	@Override
	protected ColumnDefinition createColumn(
			final int rno, final String varName, QueryElement base,
			ValueExtractor varExtractor) throws Exception {
		return super.createColumn(rno, base, varExtractor);
	}

	@Override
	protected boolean usesCache() {
		return true;
	}

	/**
	 * Retrieves value for the specified column.
	 * 
	 * @param colIndex
	 *            the target column
	 * @param targetType
	 *            requested type, -99 for the value as extracted
	 * @param targetScale
	 *            passed on to the conversion
	 * @return the value of the given column
	 * @throws Exception
	 */
	@Override
	protected Object getValue(final int colIndex, final int targetType,
			final int targetScale) throws Exception {
		// Without a current row every column reads as null, before any cache or extractor lookup.
		if (currentRow == null) {
			return null;
		}

		int index = this.cachedIndexes[colIndex];

		// An index of -1 or lower means the column is not cached and is read through its
		// extractor.
		if (index > -1) {
			return getCachedValue(colIndex, targetType, index);
		}

		ValueExtractor valueExtractor = this.extractors[colIndex];
		Object data;
		try {
			data = valueExtractor.extract(context, this.currentRow);
		} catch (Exception e) {
			if (logger != null) {
				// logging the details
				logger.log(0, Messages.VALUE_READ_FAILED,
						e);
			}
			throw ErrorFactory.wrap((Throwable) e);
		}
		// -99 asks for the value as extracted, so the descriptor is not fetched and nothing is
		// converted.
		if (targetType == -99) {
			return data;
		}
		ColumnDescriptor column;
		try {
			column = valueExtractor.getDescriptor(context);
		} catch (Exception e) {
			if (logger != null) {
				// logging the details
				logger.log(0, Messages.VALUE_READ_FAILED,
						e);
			}
			throw ErrorFactory.wrap((Throwable) e);
		}

		int columnType = TypeCodes
				.toTypeCode(column.typeName);

		// Equal type codes skip conversion.
		if (targetType == columnType) {
			return data;
		}

		return convertValue(targetType, targetScale, data, valueExtractor, columnType);
	}
}
