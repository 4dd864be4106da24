package RenvaNo;

/**
 * Wraps a result and reports row access to a usage tracker.
 */
public class TrackedResultWrapper extends ResultWrapper implements RowIterator, RowAccessor {
	/**
	 * Creates a new TrackedResultWrapper instance wrapping the given column definition.
	 */
	public TrackedResultWrapper(ServerContext context, ColumnDefinition delegate, UsageTracker Tracker) {
		super(context, delegate, Tracker);
	}

	/**
	 * Advances to the next row, recording usage if more rows exist.
	 */
	@Override
	public boolean advance() throws Exception {
		// A delegate that cannot iterate is treated as having no rows.
		if (!(this.delegate instanceof RowIterator)
			|| !((RowIterator) this.delegate).advance())
			return false;

		// Usage is recorded only when rows remain after advancing, so the last advance is not
		// counted.
		if (((RowIterator) this.delegate).hasMore()) {
			if (null != this.tracker && !this.trackingDisabled)
				this.tracker.record(this.trackingKey, 3, 1);
		}

		return true;
	}

	/**
	 * Returns whether more rows are available.
	 */
	@Override
	public boolean hasMore() {
		if (!(this.delegate instanceof RowIterator))
			return false;

		return ((RowIterator) this.delegate).hasMore();
	}

	/**
	 * Returns the columns from the underlying data source, or an empty array.
	 */
	@Override
	public TablePrivilegeInfo[] getColumns() {
		if (!(this.delegate instanceof RowAccessor))
			return new TablePrivilegeInfo[0];

		return ((RowAccessor) this.delegate).getColumns();
	}

	/**
	 * Returns the value of the named column, recording usage.
	 */
	@Override
	public Object getObject(String name, int type) throws Exception {
		if (!(this.delegate instanceof RowAccessor))
			return null;

		// Each column read records one unit under the same key, so reading n columns of a row
		// records n.
		if (null != this.tracker && !this.trackingDisabled)
			this.tracker.record(this.trackingKey, 3, 1);

		return ((RowAccessor) this.delegate).getObject(name, type);
	}

	/**
	 * Returns the object at the given index, recording usage.
	 */
	@Override
	public Object getObjectAt(int name) throws Exception {
		if (!(this.delegate instanceof RowAccessor))
			return null;

		if (null != this.tracker && !this.trackingDisabled)
			this.tracker.record(this.trackingKey, 3, 1);

		return ((RowAccessor) this.delegate).getObjectAt(name);
	}
}
