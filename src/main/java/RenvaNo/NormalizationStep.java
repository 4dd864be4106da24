package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Base of the normalization steps of NormalizationPipeline: rewrites every query of the statement (set operations, derived
// tables, subqueries) bottom-up through the hooks predicate / operand / query, and the tree helpers the steps share.
abstract class NormalizationStep extends ResultVisitor {
	static final LogicalOperator AND = LogicalOperator.And, OR = LogicalOperator.Or;

	protected NormalizationStep(NormalizationType type, MetadataProvider metadata, List<Exception> errors) {
		super(type, metadata, errors);
	}

	// a query that reads a table, or a set operation of queries
	@Override
	protected boolean accepts(Node node) {
		return isEligibleTableSource(node) || node instanceof Block;
	}

	@Override
	public void handle(Node node, SessionState state) throws Exception {
		new ExpressionRewriter() {
			@Override
			protected boolean process(Node n) throws Exception {
				boolean changed = super.process(n);
				if (n instanceof FromTable) {
					query((FromTable) n);
				}
				return changed;
			}

			@Override
			protected AbstractQueryTask rewritePredicate(AbstractQueryTask p) throws Exception {
				ComparisonPredicate c = p instanceof ComparisonPredicate ? (ComparisonPredicate) p : null;
				if (c != null && c.getRight() instanceof ConcatExpression && (c.getOperator() == FilterOperator.IN || c.getOperator() == FilterOperator.NOT_IN)) {
					// an IN list: its values are rewritten one by one, the list is no concatenation
					Expression[] values = ((ConcatExpression) c.getRight()).getOperands().clone();
					for (int i = 0; i < values.length; i++) {
						values[i] = rewriteOperand(values[i]);
					}
					p = new ComparisonPredicate(rewriteOperand(c.getLeft()), c.getOperator(), c.getQuantifier(), new ConcatExpression(values), c.isNegated());
				} else {
					p = super.rewritePredicate(p);
				}
				return predicate(p);
			}

			@Override
			protected Expression rewriteOperand(Expression e) throws Exception {
				Expression r = super.rewriteOperand(e);
				return r instanceof AbstractQueryTask ? r : operand(r);
			}
		}.process(node);
	}

	// a condition (WHERE, HAVING, ON or part of one) whose parts are already rewritten
	protected AbstractQueryTask predicate(AbstractQueryTask p) throws Exception {
		return p;
	}

	// any other expression whose parts are already rewritten
	protected Expression operand(Expression e) throws Exception {
		return e;
	}

	// a SELECT whose expressions and nested queries are already rewritten
	protected void query(FromTable q) throws Exception {
	}

	// the parts of an AND (or OR) chain, in order
	static List<Expression> split(Expression p, LogicalOperator op) {
		List<Expression> parts = new ArrayList<Expression>();
		if (p instanceof BetweenExpression && ((BetweenExpression) p).getOperator() == op) {
			parts.addAll(split(((BetweenExpression) p).getLeft(), op));
			parts.addAll(split(((BetweenExpression) p).getRight(), op));
		} else if (p != null) {
			parts.add(p);
		}
		return parts;
	}

	// the parts joined by op, left-deep; null when there are none
	static AbstractQueryTask join(List<? extends Expression> parts, LogicalOperator op) {
		Expression r = null;
		for (Expression e : parts) {
			r = r == null ? e : new BetweenExpression(r, op, e);
		}
		return (AbstractQueryTask) r;
	}

	static AbstractQueryTask and(Expression a, Expression b) {
		return a == null ? (AbstractQueryTask) b : b == null ? (AbstractQueryTask) a : new BetweenExpression(a, AND, b);
	}

	// the condition 1 = 1 (true) or 1 = 0 (false)
	static AbstractQueryTask constant(boolean value) {
		return new ComparisonPredicate(new LiteralExpression(DataType.NUMBER, "1"), FilterOperator.EQUAL, new LiteralExpression(DataType.NUMBER, value ? "1" : "0"));
	}

	// the value of a condition that needs no data, else null
	static Boolean truth(Expression p, boolean caseSensitive) {
		return p instanceof AbstractQueryTask && ((AbstractQueryTask) p).handleFlag(caseSensitive) ? Predicate.truth(((AbstractQueryTask) p).createJob(caseSensitive)) : null;
	}

	// a condition that is false whether text compares case-sensitively or not
	static boolean isFalse(Expression p) {
		return Boolean.FALSE.equals(truth(p, true)) && Boolean.FALSE.equals(truth(p, false));
	}

	static String text(Expression e) {
		return SqlFormatter.getInstance().format(e);
	}

	// a value known before the rows are read: literal, parameter or constant arithmetic (not a condition)
	static boolean isValue(Expression e) {
		return e instanceof WildcardExpression || e != null && e.isConstant() && !(e instanceof AbstractQueryTask);
	}

	// the columns an expression refers to (outside subqueries)
	static List<ColumnNode> columns(Expression e) {
		List<ColumnNode> list = new ArrayList<ColumnNode>();
		TreeUtils.replace(e, null, new ExpressionReplacer() {
			public boolean shouldReplace(Expression node, Expression container) {
				if (node instanceof ColumnNode) {
					list.add((ColumnNode) node);
				}
				return false;
			}
		});
		return list;
	}

	// whether the expression calls an aggregate function (outside subqueries)
	static boolean hasAggregate(Expression e) {
		boolean[] found = new boolean[1];
		TreeUtils.replace(e, null, new ExpressionReplacer() {
			public boolean shouldReplace(Expression node, Expression container) {
				found[0] |= node instanceof FunctionCall && FunctionNames.isAggregateFunction(((FunctionCall) node).getName());
				return false;
			}
		});
		return found[0];
	}

	static boolean hasAggregate(FromTable q) {
		for (NamedSchemaElement c : q.getColumns()) {
			if (hasAggregate(c)) {
				return true;
			}
		}
		return q.getHaving() != null;
	}

	// the name a query refers to a source by: its alias, else its table name
	static String qualifier(Principal p) {
		return p.getAlias() != null ? p.getAlias() : p.getName();
	}

	// the names the tables of a FROM source are referred to by: the source alone, or with the chain joined to it
	static List<String> qualifiers(Principal p, boolean chain) {
		List<String> list = new ArrayList<String>();
		for (; p != null; p = chain && p.getJoin() != null ? p.getJoin().getSource() : null) {
			if (p.getNested() != null && p.getAlias() == null) {
				list.addAll(qualifiers(p.getNested(), true));
			} else if (qualifier(p) != null) {
				list.add(qualifier(p).toLowerCase());
			}
		}
		return list;
	}

	// the tables (qualifiers) the columns of e belong to; null when a column has no qualifier
	static List<String> tablesOf(Expression e) {
		List<String> list = new ArrayList<String>();
		for (ColumnNode c : columns(e)) {
			if (c.getTableName() == null) {
				return null;
			}
			if (!list.contains(c.getTableName().toLowerCase())) {
				list.add(c.getTableName().toLowerCase());
			}
		}
		return list;
	}

	// whether the FROM chain has an outer (LEFT, RIGHT, FULL) join
	static boolean hasOuterJoin(Principal p) {
		for (Binding b : p == null ? new ExpressionList<Binding>() : p.getJoins()) {
			JoinType t = b.getJoinType();
			if (t == JoinType.LEFT || t == JoinType.RIGHT || t == JoinType.FULL || b.getSource().getNested() != null && hasOuterJoin(b.getSource().getNested())) {
				return true;
			}
		}
		return p != null && p.getNested() != null && hasOuterJoin(p.getNested());
	}

	// the tables of a FROM clause, nested joins entered, derived tables as one source
	static List<Principal> tables(Node q) {
		return FunctionNames.findSources(q, TreeUtils.DEFAULT_SCOPE);
	}

	// the name a select item gives its result column: its alias, a column's name, else the title made for it
	static String outputName(NamedSchemaElement e) {
		return e instanceof ColumnNode && !e.hasAlias() ? e.getName() : e.getTitle();
	}

	// the select item for the expression (or item) under the alias
	static NamedSchemaElement withAlias(Expression e, String alias) {
		if (e instanceof ColumnReference) {
			return new ColumnReference(((ColumnReference) e).getParent(), ((ColumnReference) e).getName(), alias);
		}
		if (e instanceof ExpressionColumn) {
			ExpressionColumn f = (ExpressionColumn) e;
			return new ExpressionColumn(f.getName(), alias, f.getArguments(), true, f.getFormatter());
		}
		return QueryElement.of(alias, e instanceof QueryElement && ((QueryElement) e).getExpression() != null ? ((QueryElement) e).getExpression() : e, true);
	}

	// the expression of a select item, without its alias
	static Expression valueOf(NamedSchemaElement e) {
		if (e instanceof ColumnReference) {
			return new ColumnReference(e.getParent(), e.getName());
		}
		if (e instanceof ExpressionColumn) {
			ExpressionColumn f = (ExpressionColumn) e;
			return f.getFormatter() == null ? new ExpressionColumn(f.getName(), f.getArguments()) : new ExpressionColumn(f.getName(), f.getTitle(), f.getArguments(), false, f.getFormatter());
		}
		return (Expression) (e.getExpression() != null ? e.getExpression() : e).clone();
	}

	// the select item (among the first n) whose alias e names as an unqualified column, else null
	static NamedSchemaElement aliased(CloneableList<? extends NamedSchemaElement> items, Expression e, int n) {
		if (!(e instanceof ColumnReference) || ((ColumnReference) e).getParent() != null) {
			return null;
		}
		String name = ((ColumnReference) e).getName();
		for (int i = 0; i < items.size() && i < n; i++) {
			NamedSchemaElement item = items.get(i);
			boolean sameColumn = item instanceof ColumnNode && name.equalsIgnoreCase(item.getName());
			if (item.hasAlias() && !sameColumn && name.equalsIgnoreCase(item.getAlias())) {
				return item;
			}
		}
		return null;
	}

	// a comparison of an expression (a column) with literals: x op v, x [NOT] IN (v, ..), x IS [NOT] NULL
	static final class Bound {
		final String column;
		final ComparisonPredicate test;

		private Bound(String column, ComparisonPredicate test) {
			this.column = column;
			this.test = test;
		}

		static Bound of(Expression e) {
			if (!(e instanceof ComparisonPredicate)) {
				return null;
			}
			ComparisonPredicate c = (ComparisonPredicate) e;
			boolean literals = c.getRight() instanceof LiteralExpression;
			if (c.getRight() instanceof ConcatExpression && (c.getOperator() == FilterOperator.IN || c.getOperator() == FilterOperator.NOT_IN)) {
				literals = true;
				for (Expression v : ((ConcatExpression) c.getRight()).getOperands()) {
					literals &= v instanceof LiteralExpression && !v.getValue().isNull();
				}
			}
			boolean plain = c.getQuantifier() == null && !c.isNegated() && !isValue(c.getLeft()) && !(c.getLeft() instanceof AbstractQueryTask);
			return literals && plain ? new Bound(text(c.getLeft()), c) : null;
		}

		FilterOperator op() {
			return test.getOperator();
		}

		TypedValue value() {
			return test.getRight().getValue();
		}

		boolean isNullTest() {
			return op() == FilterOperator.IS && value().isNull();
		}

		boolean isLower() {
			return op() == FilterOperator.BIGGER || op() == FilterOperator.BIGGER_EQUAL;
		}

		boolean isUpper() {
			return op() == FilterOperator.SMALLER || op() == FilterOperator.SMALLER_EQUAL;
		}

		boolean isStrict() {
			return op() == FilterOperator.BIGGER || op() == FilterOperator.SMALLER;
		}

		// the only values the column can take (= v, IN (..)), else null
		TypedValue[] values() {
			if (op() == FilterOperator.EQUAL && !value().isNull()) {
				return new TypedValue[] { value() };
			}
			if (op() != FilterOperator.IN) {
				return null;
			}
			Expression[] list = ((ConcatExpression) test.getRight()).getOperands();
			TypedValue[] values = new TypedValue[list.length];
			for (int i = 0; i < list.length; i++) {
				values[i] = list[i].getValue();
			}
			return values;
		}

		// whether the value passes the comparison, text compared with and without case; null when that differs or is unknown
		Boolean accepts(TypedValue v) {
			Expression r = test.getRight();
			for (Expression e : r instanceof ConcatExpression ? ((ConcatExpression) r).getOperands() : new Expression[] { r }) {
				if (!e.getValue().isNull() && e.getValue().getType() != v.getType()) {
					return null;
				}
			}
			ComparisonPredicate c = new ComparisonPredicate(new LiteralExpression(v), op(), r);
			Boolean a = Predicate.truth(c.createJob(true)), b = Predicate.truth(c.createJob(false));
			return a == b ? a : null;
		}

		// the sign of comparing the values of a and b, the same whether text compares with case or not; else null
		static Integer compare(Bound a, Bound b) {
			TypedValue x = a.value(), y = b.value();
			if (x.isNull() || y.isNull() || x.getType() != y.getType()) {
				return null;
			}
			int sensitive = Integer.signum(Predicate.compare(x, y, true));
			return sensitive == Integer.signum(Predicate.compare(x, y, false)) ? Integer.valueOf(sensitive) : null;
		}
	}
}
