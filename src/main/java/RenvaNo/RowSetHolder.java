package RenvaNo;

/**
* Class RowSetHolder is used to represent a row set holder.
*/
public final class RowSetHolder
{
	public RowSetHolder(Expression[] conditions, OrderByItem[] orderByItems, OrderBy order)
	{
		// Both arrays must be non-null, or the loops throw. Their elements are copied into this
		// holder's own lists.
		for (OrderByItem item : orderByItems)
		{
			columnList.add(item);
		}

		for (Expression exp : conditions)
		{
			conditionList.add(exp);
		}

		orderBy = order;
	}

	/**
	 * Gets the column list for the row set.
	 */
	public CloneableList<OrderByItem> getColumnList()
	{
		// Returns the internal list, so changes made by the caller are visible here.
		return this.columnList;
	}


	/**
	 * Gets the condition list of the row set.
	 */
	public CloneableList<Expression> getConditionList()
	{
		return this.conditionList;
	}

	/**
	 * Gets the order by information of the row set.
	 */
	public OrderBy getOrderBy()
	{
		return this.orderBy;
	}

	private CloneableList<OrderByItem> columnList = new CloneableList<OrderByItem>();
	private CloneableList<Expression> conditionList = new CloneableList<Expression>();
	private OrderBy orderBy;
}
