package RenvaNo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// A prepared query (its ResultHolder: command, row limit, properties) and the local operators that evaluate what the
// data source did not: FROM with joins, WHERE, GROUP BY / aggregates / HAVING, the select list, DISTINCT, UNION / EXCEPT /
// INTERSECT, ORDER BY and LIMIT / OFFSET, over the rows the source reads for each table.
public class ExecutionPlan {
	private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX", "STDEV", "VAR"));
	private final ResultHolder holder;
	private final boolean caseSensitive;
	private DataConnection source;
	private FromTable reading; // the SELECT whose FROM is being read
	private FunctionLibrary library = ExpressionCompiler.BUILT_IN;
	// outside a query (CompiledExpression): where columns are looked up
	private QueryExecutionContext context;

	public ExecutionPlan(ResultHolder holder) {
		this.holder = holder;
		this.caseSensitive = "CaseSensitive".equalsIgnoreCase(String.valueOf(holder.getProperties().get("QueryEngineMode")));
	}

	// evaluates single expressions: columns through the context, functions through the library
	ExecutionPlan(FunctionLibrary library, QueryExecutionContext context) {
		this.holder = null;
		this.caseSensitive = false;
		this.library = library;
		this.context = context;
	}

	TypedValue evaluate(Expression e) {
		return eval(e, null);
	}

	public ResultHolder getHolder() {
		return holder;
	}

	public QueryCommand getCommand() {
		return holder.getCommand();
	}

	// the SELECT (of the statement or of a subquery or derived table in it) whose tables the source is reading
	public FromTable getSelect() {
		return reading;
	}

	// runs the query over the tables source reads; the row limit of the holder (if above 0) caps the result
	public MemoryTable run(DataConnection source) throws Exception {
		Node node = getCommand().getStatement();
		if (!(node instanceof Feature))
			throw ErrorFactory.create("The {0} statement cannot be evaluated locally: only queries can.", node.getType());
		this.source = source;
		this.library = source.getFunctions();
		Rel r = query((Feature) node, null);
		List<Object[]> rows = holder.getId() > 0 && r.rows.size() > holder.getId() ? r.rows.subList(0, holder.getId()) : r.rows;
		ColumnDefinition[] columns = new ColumnDefinition[r.names.size()];
		for (int i = 0; i < columns.length; i++) {
			ColumnDefinition d = r.defs.get(i); // a table's column keeps its table, size and flags under the result's name
			for (Object[] row : d == null ? rows : new ArrayList<Object[]>()) // an expression's values are of its type
				row[i] = ConverterFactory.convert(row[i], r.typeOf(i), -1, null);
			columns[i] = d == null ? new ColumnDefinition(-1, "", "", "", "", r.names.get(i), null, r.typeOf(i), r.typeOf(i) == Types.VARCHAR ? 2000 : 20, 0, 0,
					false, false, false, false, false, false, false, null, null, null) // an expression's: nullable (the 4th flag, "required" in ColumnAttributes.packFlags, false)
				: new ColumnDefinition(-1, r.names.get(i), null, d.getDescription(), null, r.names.get(i), null, d.getMaxLength(), d.getPrecision(), d.getDecimalDigits(),
					d.getScale(), d.getPosition(), (byte) d.getFlags(), d.getDefaultValue(), d.getExpression(), d.getChoices());
		}
		return new MemoryTable(columns, new ArrayList<Object[]>(rows));
	}

	// ---- relations: rows with the qualifier (table alias or name), name and java.sql.Types code of each column ----

	private static final class Rel {
		final List<String> quals = new ArrayList<String>(), names = new ArrayList<String>();
		final List<Integer> types = new ArrayList<Integer>();
		final List<ColumnDefinition> defs = new ArrayList<ColumnDefinition>(); // the table column each column is, if any
		List<Object[]> rows = new ArrayList<Object[]>();

		void add(String qual, String name, int type) {
			add(qual, name, type, null);
		}

		void add(String qual, String name, int type, ColumnDefinition def) {
			quals.add(qual);
			names.add(name);
			types.add(type);
			defs.add(def);
		}

		void addAll(Rel r, String qual) {
			for (int i = 0; i < r.names.size(); i++)
				add(qual != null ? qual : r.quals.get(i), r.names.get(i), r.types.get(i), r.defs.get(i));
		}

		int typeOf(int i) {
			return types.get(i) != Types.NULL ? types.get(i) : Types.VARCHAR;
		}
	}

	// the row an expression is evaluated on; group holds the rows of its group in an aggregate query
	private final class Scope {
		final Rel rel;
		final Object[] row;
		final Scope outer;
		List<Object[]> group;
		Rel out;
		Object[] outRow;
		boolean having;

		Scope(Rel rel, Object[] row, Scope outer) {
			this.rel = rel;
			this.row = row;
			this.outer = outer;
		}

		TypedValue lookup(String qual, String name, boolean outputFirst) {
			int i = (outputFirst || having) && qual == null ? find(out, null, name) : -1;
			if (i >= 0)
				return value(outRow[i]);
			i = find(rel, qual, name);
			if (i >= 0)
				return value(row == null ? null : row[i]);
			i = find(out, qual, name);
			if (i >= 0)
				return value(outRow[i]);
			if (outer != null)
				return outer.lookup(qual, name, false);
			throw ErrorFactory.create("The column {0} was not found.", qual == null ? name : qual + "." + name);
		}
	}

	private static int find(Rel r, String qual, String name) {
		for (int i = 0; r != null && i < r.names.size(); i++)
			if (name.equalsIgnoreCase(r.names.get(i)) && (qual == null || qual.equalsIgnoreCase(r.quals.get(i))))
				return i;
		return -1;
	}

	// ---- queries ----

	private Rel query(Feature q, Scope outer) throws Exception {
		Rel r;
		if (q instanceof Block) {
			Block b = (Block) q;
			r = setOperation(query(b.getLeft(), outer), b.getOperator().toUpperCase(), query(b.getRight(), outer));
			order(r, null, q.getOrderBy(), outer);
		} else {
			r = select((FromTable) q, outer);
		}
		int skip = (int) constant(q.getOffset(), 0), limit = (int) constant(q.getLimit(), -1);
		int from = Math.min(skip, r.rows.size());
		r.rows = r.rows.subList(from, limit < 0 ? r.rows.size() : Math.min(r.rows.size(), from + limit));
		return r;
	}

	private long constant(Expression e, long none) {
		return e == null ? none : eval(e, null).asLong(none);
	}

	private Rel select(FromTable q, Scope outer) throws Exception {
		FromTable saved = reading;
		reading = q;
		Rel in;
		try {
			in = from(q.getSource(), outer);
		} finally {
			reading = saved;
		}
		if (q.getWhere() != null) {
			List<Object[]> kept = new ArrayList<Object[]>();
			for (Object[] row : in.rows)
				if (Boolean.TRUE.equals(test(q.getWhere(), new Scope(in, row, outer))))
					kept.add(row);
			in.rows = kept;
		}
		List<Scope> scopes = new ArrayList<Scope>();
		boolean grouped = !q.getGroupBy().isEmpty() || hasAggregate(q) || q.getHaving() != null && isAggregate(q.getHaving());
		if (grouped) {
			Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<List<Object>, List<Object[]>>();
			for (Object[] row : in.rows) {
				List<Object> key = new ArrayList<Object>();
				for (Expression e : q.getGroupBy())
					key.add(key(eval(e, new Scope(in, row, outer))));
				groups.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(row);
			}
			if (groups.isEmpty() && q.getGroupBy().isEmpty())
				groups.put(new ArrayList<Object>(), new ArrayList<Object[]>());
			for (List<Object[]> rows : groups.values()) {
				Scope s = new Scope(in, rows.isEmpty() ? null : rows.get(0), outer);
				s.group = rows;
				scopes.add(s);
			}
		} else {
			for (Object[] row : in.rows)
				scopes.add(new Scope(in, row, outer));
		}
		Rel out = new Rel();
		List<Expression> items = new ArrayList<Expression>();
		for (NamedSchemaElement item : q.getColumns()) {
			if (item instanceof IdExpression) {
				String qual = ((IdExpression) item).getParent() == null ? null : ((IdExpression) item).getParent().getName();
				ColumnCollector found = new ColumnCollector(false); // * names a table's columns but its pseudo (and hidden) ones
				found.setFilter((table, column) -> false);
				for (int i = 0; i < in.names.size(); i++) {
					int count = found.getCollector().getColumnCount();
					if (in.defs.get(i) != null)
						found.foundColumn(null, null, (IdExpression) item, in.defs.get(i));
					if ((qual == null || qual.equalsIgnoreCase(in.quals.get(i))) && (in.defs.get(i) == null || found.getCollector().getColumnCount() > count)) {
						out.add(in.quals.get(i), in.names.get(i), in.types.get(i), in.defs.get(i));
						items.add(new ColumnReference(Principal.named(in.quals.get(i)).build(), in.names.get(i)));
					}
				}
			} else {
				int src = item instanceof ColumnNode ? find(in, ((ColumnNode) item).getTableName(), item.getName()) : -1;
				String label = item instanceof ColumnNode || item.isNullable() ? item.getTitle() : item instanceof FunctionCall ? SqlFormatter.create().format(item) : item.getName();
				out.add(null, label, src >= 0 ? in.types.get(src) : type(item, in, outer), src >= 0 ? in.defs.get(src) : null);
				items.add(item);
			}
		}
		Map<Expression, Map<Scope, Object>> windows = new java.util.IdentityHashMap<Expression, Map<Scope, Object>>();
		for (Expression item : items)
			if (item instanceof FunctionCall && ((FunctionCall) item).getFormatter() != null)
				windows.put(item, rowNumbers((FunctionCall) item, scopes, outer));
		List<Scope> kept = new ArrayList<Scope>();
		for (Scope s : scopes) {
			Object[] values = new Object[items.size()];
			for (int i = 0; i < items.size(); i++)
				values[i] = windows.containsKey(items.get(i)) ? windows.get(items.get(i)).get(s) : eval(items.get(i), s).getValue();
			s.out = out;
			s.outRow = values;
			s.having = true;
			if (q.getHaving() == null || Boolean.TRUE.equals(test(q.getHaving(), s)))
				kept.add(s);
			s.having = false;
		}
		if (q.isDistinct()) {
			Set<List<Object>> seen = new HashSet<List<Object>>();
			kept.removeIf(s -> !seen.add(key(s.outRow)));
		}
		order(out, kept, q.getOrderBy(), outer);
		for (Scope s : kept)
			out.rows.add(s.outRow);
		return out;
	}

	// ROW_NUMBER() OVER (PARTITION BY ... ORDER BY ...) (SharePointDialect's paging SQL): each row's number in its partition
	private Map<Scope, Object> rowNumbers(FunctionCall f, List<Scope> scopes, Scope outer) {
		if (!"ROW_NUMBER".equalsIgnoreCase(f.getName()))
			throw ErrorFactory.create("The window function {0} is not supported.", f.getName());
		List<Scope> sorted = new ArrayList<Scope>(scopes);
		order(null, sorted, f.getFormatter().getColumnList(), outer);
		Map<List<Object>, Long> counts = new java.util.HashMap<List<Object>, Long>();
		Map<Scope, Object> numbers = new java.util.IdentityHashMap<Scope, Object>();
		for (Scope s : sorted) {
			List<Object> k = new ArrayList<Object>();
			for (Expression e : f.getFormatter().getConditionList())
				k.add(key(eval(e, s)));
			numbers.put(s, counts.merge(k, 1L, Long::sum));
		}
		return numbers;
	}

	private boolean hasAggregate(FromTable q) {
		for (NamedSchemaElement item : q.getColumns())
			if (isAggregate(item))
				return true;
		for (OrderByItem o : q.getOrderBy())
			if (isAggregate(o.getExpression()))
				return true;
		return false;
	}

	private static boolean isAggregate(Expression e) {
		if (e instanceof FunctionCall && AGGREGATES.contains(((FunctionCall) e).getName().toUpperCase()))
			return true;
		if (e instanceof FunctionCall)
			for (Expression a : ((FunctionCall) e).getArguments())
				if (isAggregate(a))
					return true;
		if (e instanceof BinaryExpression)
			return isAggregate(((BinaryExpression) e).getLeft()) || isAggregate(((BinaryExpression) e).getRight());
		if (e instanceof ComparisonPredicate) // HAVING COUNT(*) > 1
			return isAggregate(((ComparisonPredicate) e).getLeft()) || isAggregate(((ComparisonPredicate) e).getRight());
		if (e instanceof BetweenExpression)
			return isAggregate(((BetweenExpression) e).getLeft()) || isAggregate(((BetweenExpression) e).getRight());
		if (e instanceof NotExpression)
			return isAggregate(((NotExpression) e).getOperand());
		if (e instanceof ConditionalNode) // CASE WHEN COUNT(*) > 1 ...
			return isAggregate(((ConditionalNode) e).getChild()) || isAggregate(((ConditionalNode) e).getLeftOperand().getExpression())
					|| ((ConditionalNode) e).getRightOperand() != null && isAggregate(((ConditionalNode) e).getRightOperand().getExpression());
		return e instanceof QueryElement && isAggregate(((QueryElement) e).getExpression());
	}

	// sorts the output rows of scopes (or, for a set operation, the rows of out) by the ORDER BY items
	private void order(Rel out, List<Scope> scopes, List<OrderByItem> items, Scope outer) {
		if (items.isEmpty())
			return;
		List<Scope> list = scopes;
		if (list == null) {
			list = new ArrayList<Scope>();
			for (Object[] row : out.rows) {
				Scope s = new Scope(null, null, outer);
				s.out = out;
				s.outRow = row;
				list.add(s);
			}
		}
		Map<Scope, Object[]> keys = new LinkedHashMap<Scope, Object[]>();
		Map<Expression, Map<Scope, Object>> windows = new java.util.IdentityHashMap<Expression, Map<Scope, Object>>();
		for (Scope s : list) {
			Object[] k = new Object[items.size()];
			for (int i = 0; i < k.length; i++) {
				Expression e = items.get(i).getExpression();
				TypedValue position = e.isConstant() ? e.evaluate() : null;
				if (position != null && position.getType() == DataType.NUMBER) {
					int col = (int) position.asLong(0) - 1;
					if (col < 0 || col >= s.outRow.length)
						throw ErrorFactory.create("The ORDER BY position {0} is not in the select list.", col + 1);
					k[i] = s.outRow[col];
				} else if (e instanceof FunctionCall && ((FunctionCall) e).getFormatter() != null) { // ORDER BY rn of ROW_NUMBER() OVER (...) AS rn
					List<Scope> numbered = list;
					k[i] = windows.computeIfAbsent(e, w -> rowNumbers((FunctionCall) w, numbered, outer)).get(s);
				} else {
					k[i] = e instanceof ColumnNode ? s.lookup(((ColumnNode) e).getTableName(), ((ColumnNode) e).getName(), true).getValue() : eval(e, s).getValue();
				}
			}
			keys.put(s, k);
		}
		list.sort((a, b) -> {
			for (int i = 0; i < items.size(); i++) {
				Object x = keys.get(a)[i], y = keys.get(b)[i];
				boolean desc = items.get(i).getDirection() == SortDirection.Desc;
				Boolean nullsFirst = items.get(i).getNulls();
				int c = x == null || y == null ? (x == y ? 0 : (x == null) == (nullsFirst != null ? nullsFirst : !desc) ? -1 : 1) * (desc ? -1 : 1)
					: compare(x, y, caseSensitive);
				if (c != 0)
					return desc ? -c : c;
			}
			return 0;
		});
		if (scopes == null) {
			out.rows.clear();
			for (Scope s : list)
				out.rows.add(s.outRow);
		}
	}

	private Rel setOperation(Rel left, String op, Rel right) {
		if (left.names.size() != right.names.size())
			throw ErrorFactory.create("The queries of {0} return {1} and {2} columns.", op, left.names.size(), right.names.size());
		Rel r = new Rel();
		r.addAll(left, null);
		for (int i = 0; i < r.names.size(); i++)
			if (wider(left.types.get(i), right.types.get(i)) != left.types.get(i)) { // a column of both queries' values
				r.types.set(i, wider(left.types.get(i), right.types.get(i)));
				r.defs.set(i, null);
			}
		Set<List<Object>> rightKeys = new HashSet<List<Object>>();
		for (Object[] row : right.rows)
			rightKeys.add(key(row));
		if (op.equals("UNION ALL")) {
			r.rows.addAll(left.rows);
			r.rows.addAll(right.rows);
			return r;
		}
		Set<List<Object>> seen = new HashSet<List<Object>>();
		for (Object[] row : left.rows) {
			boolean inRight = rightKeys.contains(key(row));
			if ((op.startsWith("UNION") || (op.startsWith("EXCEPT") ? !inRight : inRight)) && seen.add(key(row)))
				r.rows.add(row);
		}
		if (op.startsWith("UNION"))
			for (Object[] row : right.rows)
				if (seen.add(key(row)))
					r.rows.add(row);
		return r;
	}

	// ---- FROM and joins ----

	private Rel from(Principal p, Scope outer) throws Exception {
		if (p == null || p.getJoin() == null && QueryUtils.isDummyTable(p.getName())) {
			Rel r = new Rel();
			r.rows.add(new Object[0]);
			return r;
		}
		Rel r = single(p, outer);
		for (Binding b : p.getJoins())
			r = join(r, single(b.getSource(), outer), b, outer);
		return r;
	}

	// one table of FROM (without the joins that follow it): a table the source reads, a derived table or a nested join
	private Rel single(Principal p, Scope outer) throws Exception {
		if (p.getNested() != null)
			return from(p.getNested(), outer);
		Rel r = new Rel();
		if (p.getQuery() != null) {
			Rel q = query(p.getQuery(), outer);
			r.addAll(q, p.getAlias());
			r.rows = q.rows;
			return r;
		}
		if (source == null)
			throw ErrorFactory.create("The table {0} was not found.", p.getFullName());
		RowReader reader = source.read(p, this);
		ColumnDefinition[] columns = reader.getColumns();
		String qual = p.getAlias() != null ? p.getAlias() : p.getName();
		for (ColumnDefinition c : columns)
			r.add(qual, c.getTypeName(), c.getMaxLength(), c);
		while (reader.next()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++)
				row[i] = reader.getObject(i);
			r.rows.add(row);
		}
		reader.close();
		return r;
	}

	private Rel join(Rel left, Rel right, Binding b, Scope outer) {
		JoinType type = b.getJoinType();
		if (type == JoinType.RIGHT) {
			Rel swapped = join(right, left, new Binding(JoinType.LEFT, b.getSource(), b.getCondition(), b.getUsing(), null), outer);
			Rel r = new Rel();
			r.addAll(left, null);
			r.addAll(right, null);
			int n = right.names.size();
			for (Object[] row : swapped.rows) {
				Object[] x = new Object[row.length];
				System.arraycopy(row, n, x, 0, row.length - n);
				System.arraycopy(row, 0, x, row.length - n, n);
				r.rows.add(x);
			}
			return r;
		}
		boolean semi = type == JoinType.LEFT_SEMI || type == JoinType.LEFT_ANTI;
		Rel r = new Rel();
		r.addAll(left, null);
		r.addAll(right, null);
		Rel result = new Rel();
		result.addAll(semi ? left : r, null);
		boolean[] rightMatched = new boolean[right.rows.size()];
		for (Object[] l : left.rows) {
			boolean matched = false;
			for (int j = 0; j < right.rows.size(); j++) {
				Object[] row = concat(l, right.rows.get(j));
				if (matches(b, r, row, left.names.size(), outer)) {
					matched = rightMatched[j] = true;
					if (!semi)
						result.rows.add(row);
				}
			}
			if (semi ? matched == (type == JoinType.LEFT_SEMI) : !matched && (type == JoinType.LEFT || type == JoinType.FULL))
				result.rows.add(semi ? l : concat(l, new Object[right.names.size()]));
		}
		if (type == JoinType.FULL)
			for (int j = 0; j < rightMatched.length; j++)
				if (!rightMatched[j])
					result.rows.add(concat(new Object[left.names.size()], right.rows.get(j)));
		return result;
	}

	private boolean matches(Binding b, Rel r, Object[] row, int leftWidth, Scope outer) {
		for (String column : b.getUsing()) {
			int i = find(r, null, column), j = i < 0 ? -1 : find(subRel(r, leftWidth), null, column);
			if (i < 0 || i >= leftWidth || j < 0)
				throw ErrorFactory.create("The USING column {0} is not in both tables.", column);
			if (!Boolean.TRUE.equals(compare(value(row[i]), FilterOperator.EQUAL, value(row[leftWidth + j]))))
				return false;
		}
		return b.getCondition() == null || Boolean.TRUE.equals(test(b.getCondition(), new Scope(r, row, outer)));
	}

	private static Rel subRel(Rel r, int from) {
		Rel s = new Rel();
		for (int i = from; i < r.names.size(); i++)
			s.add(r.quals.get(i), r.names.get(i), r.types.get(i));
		return s;
	}

	private static Object[] concat(Object[] a, Object[] b) {
		Object[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	// ---- expressions ----

	// the truth of a condition: TRUE, FALSE or null (unknown)
	Boolean test(Expression e, Scope s) {
		if (e instanceof BetweenExpression) {
			BetweenExpression b = (BetweenExpression) e;
			Boolean dominant = b.getOperator() == LogicalOperator.Or;
			Boolean x = test(b.getLeft(), s);
			if (dominant.equals(x))
				return dominant;
			Boolean y = test(b.getRight(), s);
			return dominant.equals(y) ? dominant : x == null || y == null ? null : !dominant;
		}
		if (e instanceof NotExpression) {
			Boolean x = test(((NotExpression) e).getOperand(), s);
			return x == null ? null : !x;
		}
		if (e instanceof ParenExpression)
			return !subquery(((ParenExpression) e).getInner(), s).rows.isEmpty();
		if (e instanceof InExpression) {
			InExpression in = (InExpression) e;
			return in(eval(in.getExpression(), s), column(((ParenExpression) in.getTarget()).getInner(), s), false);
		}
		if (e instanceof ComparisonPredicate) {
			ComparisonPredicate c = (ComparisonPredicate) e;
			TypedValue left = eval(c.getLeft(), s);
			FilterOperator op = c.getOperator();
			Boolean r;
			if (op == FilterOperator.IN || op == FilterOperator.NOT_IN) {
				List<TypedValue> values = new ArrayList<TypedValue>();
				if (c.getRight() instanceof ParenExpression)
					values = column(((ParenExpression) c.getRight()).getInner(), s);
				else
					for (Expression v : c.getRight() instanceof ConcatExpression ? ((ConcatExpression) c.getRight()).getOperands() : new Expression[] { c.getRight() })
						values.add(eval(v, s));
				r = in(left, values, op == FilterOperator.NOT_IN);
			} else if (c.getRight() instanceof ParenExpression && c.getQuantifier() != null) {
				boolean all = "ALL".equalsIgnoreCase(c.getQuantifier());
				r = all;
				for (TypedValue v : column(((ParenExpression) c.getRight()).getInner(), s)) {
					Boolean x = compare(left, op, v);
					if (x == null || x != all)
						r = x;
					if (x != null && x != all)
						break;
				}
			} else {
				r = compare(left, op, c.getRight() == null ? TypedValue.getNull() : eval(c.getRight(), s));
			}
			return r == null || !c.isNegated() ? r : (Boolean) !r;
		}
		TypedValue v = eval(e, s);
		return v.isNull() ? null : v.toBoolean(false);
	}

	private Boolean in(TypedValue left, List<TypedValue> values, boolean not) {
		return ComparisonPredicate.in(left, values, not, caseSensitive);
	}

	private Boolean compare(TypedValue a, FilterOperator op, TypedValue b) {
		return ComparisonPredicate.test(a, op, b, caseSensitive);
	}

	// orders two non-null values: as numbers when both are numbers (or one is and the other reads as one, or is a boolean), as dates
	// when one is a date and the other text that reads as one, else as text
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compare(Object a, Object b, boolean caseSensitive) {
		BigDecimal x = number(a), y = number(b);
		if (x != null && y != null && (a instanceof Number || b instanceof Number || a instanceof Boolean || b instanceof Boolean))
			return x.compareTo(y);
		if (a instanceof java.util.Date != b instanceof java.util.Date && (a instanceof String || b instanceof String || a instanceof java.time.temporal.Temporal || b instanceof java.time.temporal.Temporal))
			try {
				return ConverterFactory.toDateTime(a, null).compareTo(ConverterFactory.toDateTime(b, null));
			} catch (RuntimeException e) {
			}
		if (a instanceof java.util.Date && b instanceof java.util.Date && a.getClass() != b.getClass()) // a DATE with a TIMESTAMP
			return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
		if (a instanceof Comparable && a.getClass() == b.getClass() && !(a instanceof String))
			return ((Comparable) a).compareTo(b);
		String s = a instanceof Boolean ? ((Boolean) a ? "TRUE" : "FALSE") : a.toString(), t = b instanceof Boolean ? ((Boolean) b ? "TRUE" : "FALSE") : b.toString();
		return caseSensitive ? s.compareTo(t) : s.compareToIgnoreCase(t);
	}

	private static BigDecimal number(Object v) {
		if (v instanceof Boolean) // TRUE is 1, FALSE 0
			return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
		if (v instanceof BigDecimal)
			return (BigDecimal) v;
		if (v instanceof Number)
			return v instanceof Double || v instanceof Float ? BigDecimal.valueOf(((Number) v).doubleValue()) : BigDecimal.valueOf(((Number) v).longValue());
		try {
			return v instanceof String ? new BigDecimal(((String) v).trim()) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// the value of an expression on the row of s (s is null for constants)
	TypedValue eval(Expression e, Scope s) {
		if (e == null)
			return TypedValue.getNull();
		if (e instanceof WildcardExpression)
			return ((WildcardExpression) e).getValue();
		if (e instanceof ColumnNode) {
			if (s == null && context != null)
				return value(call(() -> context.resolveValue(((ColumnNode) e).getColumnName())));
			if (s == null)
				throw ErrorFactory.create("The column {0} cannot be used here.", ((ColumnNode) e).getQualifiedName());
			return s.lookup(((ColumnNode) e).getTableName(), ((ColumnNode) e).getName(), false);
		}
		if (e instanceof FunctionCall)
			return function((FunctionCall) e, s);
		if (e instanceof QueryElement && ((QueryElement) e).getExpression() != null)
			return eval(((QueryElement) e).getExpression(), s);
		if (e instanceof ParenExpression) {
			Rel r = subquery(((ParenExpression) e).getInner(), s);
			if (r.rows.size() > 1)
				throw ErrorFactory.create("Subquery returns more than 1 row.");
			return r.rows.isEmpty() || r.names.isEmpty() ? TypedValue.getNull() : value(r.rows.get(0)[0]);
		}
		if (e instanceof Predicate)
			return Predicate.valueOf(test(e, s));
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			TypedValue x = eval(b.getLeft(), s), y = eval(b.getRight(), s);
			BigDecimal m = number(x.getValue()), n = number(y.getValue());
			if (b.getOperator() == ArithmeticOperator.PLUS && !x.isNull() && !y.isNull() && (m == null || n == null))
				return new TypedValue(DataType.STRING, x.format("") + y.format(""));
			if (!x.isNull() && !y.isNull() && (m == null || n == null))
				throw ErrorFactory.create("The operator {0} needs numbers: {1}, {2}.", b.getOperator().getSymbol(), x.format(""), y.format(""));
			if (b.getOperator() == ArithmeticOperator.DIVIDE && n != null && n.signum() == 0)
				throw ErrorFactory.create("Division by zero.");
			return new BinaryExpression(b.getOperator(), new LiteralExpression(x.getValue() instanceof Boolean ? new TypedValue(DataType.NUMBER, m.toPlainString()) : x),
					new LiteralExpression(y.getValue() instanceof Boolean ? new TypedValue(DataType.NUMBER, n.toPlainString()) : y)).evaluate(); // a boolean as 1 or 0
		}
		if (e instanceof ConcatExpression) {
			StringBuilder sb = new StringBuilder();
			for (Expression x : ((ConcatExpression) e).getOperands()) {
				TypedValue v = eval(x, s);
				if (v.isNull())
					return TypedValue.getNull();
				sb.append(v.format(""));
			}
			return new TypedValue(DataType.STRING, sb.toString());
		}
		if (e instanceof ConditionalNode) {
			ConditionalNode c = (ConditionalNode) e;
			if (Boolean.TRUE.equals(test(c.getChild(), s)))
				return eval(c.getLeftOperand().getExpression(), s);
			return c.getRightOperand() == null ? TypedValue.getNull() : eval(c.getRightOperand().getExpression(), s);
		}
		if (e.isConstant())
			return e.evaluate();
		throw ErrorFactory.create("The expression {0} cannot be evaluated locally.", e.getClass().getSimpleName());
	}

	// the java.sql.Types code of an expression's values, whatever the rows: from the types of the columns it reads, of its literals
	// and of its functions (FunctionDefinition.getResultType); Types.NULL for NULL
	private int type(Expression e, Rel in, Scope outer) {
		if (e instanceof QueryElement && ((QueryElement) e).getExpression() != null)
			return type(((QueryElement) e).getExpression(), in, outer);
		if (e instanceof DistinctArgument)
			return type(((DistinctArgument) e).getExpression(), in, outer);
		if (e instanceof ColumnNode) {
			for (Scope s = new Scope(in, null, outer); s != null; s = s.outer) {
				int i = find(s.rel, ((ColumnNode) e).getTableName(), ((ColumnNode) e).getName());
				if (i >= 0)
					return s.rel.types.get(i);
			}
			return Types.VARCHAR;
		}
		if (e instanceof FunctionCall)
			return type((FunctionCall) e, in, outer);
		if (e instanceof ParenExpression) // a scalar subquery: its column's type
			return subquery(((ParenExpression) e).getInner(), new Scope(in, null, outer)).types.get(0);
		if (e instanceof Predicate)
			return Types.BOOLEAN;
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			int x = type(b.getLeft(), in, outer), y = type(b.getRight(), in, outer);
			int t = wider(x == Types.BOOLEAN ? Types.BIGINT : x, y == Types.BOOLEAN ? Types.BIGINT : y); // a boolean counts as 1 or 0
			if (rank(t) == 0 && t != Types.NULL) // text (or another value) + text is text; other operators read numbers
				return b.getOperator() == ArithmeticOperator.PLUS ? Types.VARCHAR : Types.DOUBLE;
			return b.getOperator() == ArithmeticOperator.DIVIDE && t == Types.BIGINT ? Types.DECIMAL : t;
		}
		if (e instanceof ConcatExpression)
			return Types.VARCHAR;
		if (e instanceof ConditionalNode) {
			ConditionalNode c = (ConditionalNode) e;
			return wider(type(c.getLeftOperand().getExpression(), in, outer), c.getRightOperand() == null ? Types.NULL : type(c.getRightOperand().getExpression(), in, outer));
		}
		Object v = e.isConstant() || e instanceof WildcardExpression ? eval(e, null).getValue() : ""; // a literal or parameter
		return v == null ? Types.NULL : ExpressionCompiler.typed(v).getSqlType();
	}

	private int type(FunctionCall f, Rel in, Scope outer) {
		String name = f.getName().toUpperCase();
		List<Expression> args = f.getArguments();
		if (f.getFormatter() != null || name.equals("COUNT"))
			return Types.BIGINT;
		int first = args.isEmpty() ? Types.NULL : type(args.get(0), in, outer);
		if (AGGREGATES.contains(name)) // a SUM of whole numbers is whole, an AVG exact, STDEV and VAR approximate
			return name.equals("MIN") || name.equals("MAX") ? first : name.equals("STDEV") || name.equals("VAR") || rank(first) == 3 ? Types.DOUBLE
				: name.equals("SUM") && rank(first) == 1 ? Types.BIGINT : Types.DECIMAL;
		Object function = library.find(name);
		if (name.equals("CAST") && args.size() == 2 && args.get(1).isConstant())
			return StandardFunction.castType(args.get(1).evaluate().format(""));
		if (function instanceof FunctionDefinition && ((FunctionDefinition) function).getResultType() != Types.OTHER)
			return ((FunctionDefinition) function).getResultType();
		if (name.equals("IF") && args.size() == 3)
			return wider(type(args.get(1), in, outer), type(args.get(2), in, outer));
		if (name.equals("IFNULL") && args.size() == 2)
			return wider(first, type(args.get(1), in, outer));
		if (function instanceof FunctionDefinition) // NEGATE
			return first;
		// ABS, ROUND and CEILING of numbers are numbers (FunctionLibrary.numeric) of their first argument's type; COS is approximate;
		// other formatters give text
		boolean numbers = function != null;
		for (Expression a : args)
			numbers &= rank(type(a, in, outer)) > 0;
		return !numbers ? Types.VARCHAR : name.equals("COS") ? Types.DOUBLE : name.equals("ABS") || name.equals("ROUND") || name.equals("CEILING") ? first : Types.VARCHAR;
	}

	// the type of the values of two types together (CASE's values, a column of UNION): the wider number, the one type, TIMESTAMP of dates
	// and times, else VARCHAR
	private static int wider(int a, int b) {
		if (a == b || b == Types.NULL)
			return a;
		if (a == Types.NULL)
			return b;
		if (isTemporal(a) && isTemporal(b))
			return Types.TIMESTAMP;
		return rank(a) == 0 || rank(b) == 0 ? Types.VARCHAR : new int[] { 0, Types.BIGINT, Types.DECIMAL, Types.DOUBLE }[Math.max(rank(a), rank(b))];
	}

	private static boolean isTemporal(int type) {
		return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
	}

	// 1 for whole numbers, 2 for exact ones, 3 for approximate ones, 0 for other types
	private static int rank(int type) {
		switch (type) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: return 1;
		case Types.DECIMAL: case Types.NUMERIC: return 2;
		case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return 3;
		default: return 0;
		}
	}

	private TypedValue function(FunctionCall f, Scope s) {
		String name = f.getName().toUpperCase();
		if (AGGREGATES.contains(name) && s != null && s.group != null) {
			Expression arg = f.getArguments().isEmpty() ? null : f.getArguments().get(0);
			boolean distinct = arg instanceof DistinctArgument; // COUNT(DISTINCT x): each value once
			if (distinct)
				arg = ((DistinctArgument) arg).getExpression();
			List<Object> values = new ArrayList<Object>();
			Set<Object> seen = new HashSet<Object>();
			for (Object[] row : s.group) {
				TypedValue t = arg == null || arg instanceof IdExpression ? TypedValue.getTrue() : eval(arg, new Scope(s.rel, row, s.outer));
				if (!t.isNull() && (!distinct || seen.add(key(t))))
					values.add(t.getValue());
			}
			return value(aggregate(name, values));
		}
		Object[] args = new Object[f.getArguments().size()];
		for (int i = 0; i < args.length; i++)
			args[i] = eval(f.getArguments().get(i), s).getValue();
		return value(call(() -> library.evaluate(f.getName(), args, context)));
	}

	private static Object call(java.util.concurrent.Callable<Object> c) {
		try {
			return c.call();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
	}

	private Object aggregate(String name, List<Object> values) {
		if (name.equals("COUNT"))
			return Long.valueOf(values.size());
		if (values.isEmpty())
			return null;
		if (name.equals("MIN") || name.equals("MAX")) {
			Object best = values.get(0);
			for (Object v : values)
				if (compare(v, best, caseSensitive) * (name.equals("MIN") ? -1 : 1) > 0)
					best = v;
			return best;
		}
		BigDecimal sum = BigDecimal.ZERO;
		boolean integral = true;
		for (Object v : values) {
			BigDecimal d = number(v);
			if (d == null)
				throw ErrorFactory.create("{0} needs numbers: {1}.", name, v);
			integral &= v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte;
			sum = sum.add(d);
		}
		if (name.equals("AVG"))
			return plain(sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64));
		if (name.equals("STDEV") || name.equals("VAR")) {
			// the sample variance (and its square root), NULL for fewer than two values
			if (values.size() < 2)
				return null;
			BigDecimal mean = sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64), squares = BigDecimal.ZERO;
			for (Object v : values)
				squares = squares.add(number(v).subtract(mean).pow(2));
			BigDecimal variance = squares.divide(BigDecimal.valueOf(values.size() - 1), MathContext.DECIMAL64);
			return name.equals("VAR") ? plain(variance) : (Object) Math.sqrt(variance.doubleValue());
		}
		return integral ? (Object) Long.valueOf(sum.longValueExact()) : sum;
	}

	private Rel subquery(Feature q, Scope s) {
		try {
			return query(q, s);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
	}

	private List<TypedValue> column(Feature q, Scope s) {
		List<TypedValue> values = new ArrayList<TypedValue>();
		for (Object[] row : subquery(q, s).rows)
			values.add(value(row.length == 0 ? null : row[0]));
		return values;
	}

	static TypedValue value(Object v) {
		if (v == null)
			return TypedValue.getNull();
		if (v instanceof TypedValue)
			return (TypedValue) v;
		if (v instanceof Boolean)
			return (Boolean) v ? TypedValue.getTrue() : TypedValue.getFalse();
		if (v instanceof Number)
			return new TypedValue(Types.NUMERIC, v, DataType.NUMBER);
		return new TypedValue(Types.VARCHAR, v, DataType.STRING);
	}

	// a value as a group / DISTINCT key: numbers by value, text by case unless case sensitive
	private Object key(TypedValue v) {
		Object o = v.getValue();
		BigDecimal d = o instanceof Number ? number(o) : null;
		return d != null ? (Object) plain(d) : o instanceof String && !caseSensitive ? ((String) o).toLowerCase() : o;
	}

	private static BigDecimal plain(BigDecimal d) {
		d = d.stripTrailingZeros();
		return d.scale() < 0 ? d.setScale(0) : d;
	}

	private List<Object> key(Object[] row) {
		List<Object> k = new ArrayList<Object>();
		for (Object o : row)
			k.add(key(value(o)));
		return k;
	}
}
