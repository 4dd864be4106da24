package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// Decides what of a SELECT on one table the data source evaluates (ConnectionOption.QueryEvaluation names the subclass): each
// AND-ed part of WHERE, the select list, GROUP BY and HAVING, ORDER BY and, when all else is pushed, LIMIT / OFFSET. Whatever is
// not pushed is a client filter: the plan is then Partial and the engine evaluates the whole query over the rows the source returns.
// Subclasses answer the hooks (isPushable, canPushDown, canSort ...); joins, derived tables and set operations are evaluated locally.
public class BaseQueryFilter {
	protected PropertyBag options = new PropertyBag();
	protected PushDownContext queryContext;
	protected SharePointContext connection;
	protected Principal table;
	protected TableInfo tableInfo;
	protected SchemaContext schema;
	protected Object queryBuilder;
	protected boolean needsReload = true;
	// the source evaluates functions and aggregates (not only columns)
	protected boolean supportsPushDown;
	private CompletionStatus status;
	private Hashtable<QueryClause, List<Object>> clauses;
	private Hashtable<String, RowLimit> limits;

	// the plan of the SELECT of context
	public QueryPlan plan(PushDownContext context) throws Exception {
		queryContext = context;
		options = context.getOptions();
		connection = context.getConnection();
		return analyze(context.getStatement().getSelect());
	}

	protected QueryPlan analyze(Feature feature) {
		return buildQuery(feature);
	}

	protected QueryPlan buildQuery(InsertStatement q) {
		status = CompletionStatus.Complete;
		clauses = new Hashtable<QueryClause, List<Object>>();
		limits = new Hashtable<String, RowLimit>();
		table = q.getTable();
		try {
			initializeContext();
		} catch (ServiceException e) {
			return new QueryPlan(CompletionStatus.None, clauses, limits);
		}
		if (!(q instanceof FromTable) || table == null || table.getJoin() != null || table.isSubquery())
			return new QueryPlan(CompletionStatus.None, clauses, limits);
		PushDownContext ctx = queryContext;
		for (Expression c : conjuncts(q.getWhere())) {
			if (!checkRowLimit(c, ctx) || !isPushable(c, ctx))
				addClientFilter(c, QueryClause.Where);
			else
				addCondition(c, QueryClause.Where);
		}
		boolean grouped = !q.getGroupBy().isEmpty();
		for (Expression g : q.getGroupBy())
			add(canPushGroupBy(g), g, QueryClause.GroupBy);
		if (q.getHaving() != null)
			add(grouped && canPushHaving(q.getHaving(), ctx), q.getHaving(), QueryClause.Having);
		for (NamedSchemaElement e : q.getColumns())
			add(canPushSelect(e), e, QueryClause.Select);
		for (OrderByItem item : q.getOrderBy())
			add(canPushOrderBy(item, ctx), item, QueryClause.OrderBy);
		if (status == CompletionStatus.Complete && q.getLimit() != null)
			addCondition(q.getLimit(), QueryClause.Limit);
		if (status == CompletionStatus.Complete && q.getOffset() != null)
			addCondition(q.getOffset(), QueryClause.Offset);
		return new QueryPlan(status, clauses, limits);
	}

	private void add(boolean pushed, Object part, QueryClause clause) {
		if (pushed)
			addCondition(part, clause);
		else
			addClientFilter(part, clause);
	}

	// the AND-ed parts of a condition
	protected static List<Expression> conjuncts(Expression e) {
		List<Expression> list = new ArrayList<Expression>();
		if (e instanceof BetweenExpression && ((BetweenExpression) e).getOperator() == LogicalOperator.And) {
			list.addAll(conjuncts(((BetweenExpression) e).getLeft()));
			list.addAll(conjuncts(((BetweenExpression) e).getRight()));
		} else if (e != null) {
			list.add(e);
		}
		return list;
	}

	// ---- hooks ----

	// prepares the plan of table (reads its metadata)
	protected void initializeContext() throws ServiceException {
	}

	// a condition the source can evaluate: AND / OR / NOT of comparisons of a column the source filters by with a value
	protected boolean isPushable(Expression where, PushDownContext ctx) {
		if (where instanceof BetweenExpression)
			return isPushable(((BetweenExpression) where).getLeft(), ctx) && isPushable(((BetweenExpression) where).getRight(), ctx);
		if (where instanceof NotExpression)
			return isPushable(((NotExpression) where).getOperand(), ctx);
		if (!(where instanceof ComparisonPredicate))
			return false;
		ComparisonPredicate c = (ComparisonPredicate) where;
		Expression column = c.getLeft() instanceof ColumnNode ? c.getLeft() : c.getRight();
		Expression value = column == c.getLeft() ? c.getRight() : c.getLeft();
		if (!(column instanceof ColumnNode) || !isValue(value) || !(canFilterBy(column) || isFilterableTable(column)))
			return false;
		Object limit = null;
		try {
			limit = resolveLinkedColumn(c, table, ((ColumnNode) column).getName());
		} catch (ServiceException e) {
			return false;
		}
		if (limit instanceof RowLimit)
			addLimit(table, (RowLimit) limit);
		return true;
	}

	private static boolean isValue(Expression e) {
		if (e instanceof ConcatExpression) {
			for (Expression x : ((ConcatExpression) e).getOperands())
				if (!isValue(x))
					return false;
			return true;
		}
		return e == null || e instanceof WildcardExpression;
	}

	// the rows of a condition on this column may be asked of the source
	protected boolean canFilterBy(Expression column) {
		return true;
	}

	// the table is one the source filters by any column
	protected boolean isFilterableTable(Expression column) {
		return false;
	}

	// false when the filter was handled otherwise (the engine evaluates it over the rows)
	protected boolean checkRowLimit(Expression filter, PushDownContext context) {
		return true;
	}

	// the row limit a condition on a column linking to another table gives, or null
	protected Object resolveLinkedColumn(ComparisonPredicate filter, Principal table, String columnName) throws ServiceException {
		return null;
	}

	protected boolean canPushSelect(Expression select) {
		return select instanceof QueryElement && canPushDown((QueryElement) select, queryContext);
	}

	// a select item the source returns: a column, *, or (when it evaluates functions) a function call
	protected boolean canPushDown(QueryElement expression, PushDownContext context) {
		return expression instanceof ColumnNode || expression instanceof IdExpression || supportsPushDown && expression instanceof FunctionCall;
	}

	protected boolean canPushGroupBy(Expression select) {
		return canGroup(select, queryContext);
	}

	protected boolean canGroup(Expression column, PushDownContext context) {
		return supportsPushDown && column instanceof ColumnNode;
	}

	protected boolean canPushHaving(Expression where, PushDownContext ctx) {
		return where instanceof AbstractQueryTask && canAggregate((AbstractQueryTask) where, ctx);
	}

	protected boolean canAggregate(AbstractQueryTask expression, PushDownContext context) {
		return supportsPushDown && isPushable(expression, context);
	}

	protected boolean canPushOrderBy(OrderByItem item, PushDownContext ctx) {
		return canSort(item, ctx);
	}

	protected boolean canSort(OrderByItem column, PushDownContext context) {
		return column.getExpression() instanceof ColumnNode;
	}

	// an UPDATE or DELETE the source runs as it is (subclasses reject what it cannot)
	public QueryPlan validateUpdate(ResultHolder command) throws Exception {
		return new QueryPlan(CompletionStatus.Complete, new Hashtable<QueryClause, List<Object>>(), new Hashtable<String, RowLimit>());
	}

	// ---- plan building ----

	protected void addCondition(Object part, QueryClause clause) {
		clauses.computeIfAbsent(clause, c -> new ArrayList<Object>()).add(part);
	}

	// a part the engine evaluates (over the rows of the pushed parts): the plan is at most Partial
	protected void addClientFilter(Object part, QueryClause clause) {
		setStatus(CompletionStatus.Partial);
	}

	protected void markUnsupported(Object part) {
		addClientFilter(part, QueryClause.Where);
	}

	protected void addLimit(Principal table, RowLimit limit) {
		limits.put(table.getName().toLowerCase(), limit);
	}

	protected void setStatus(CompletionStatus status) {
		if (this.status != CompletionStatus.None && status != CompletionStatus.Complete)
			this.status = status;
	}
}
