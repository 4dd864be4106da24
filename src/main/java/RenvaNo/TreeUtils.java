package RenvaNo;

// Static helpers over the syntax tree: rebuild an expression with some nodes replaced, replace a join of a FROM
// chain, and the checks the rewriters share.
public final class TreeUtils {
	// every table source as it is (FunctionNames.findSources)
	public static final NodeFilter DEFAULT_SCOPE = new NodeFilter() {
		public boolean isRewritable(Principal principal, TableNodeType type) {
			return true;
		}

		public Principal rewriteNode(Principal principal, TableNodeType type) {
			return principal;
		}

		public boolean isNestedJoinTarget(Principal principal, TableNodeType type) {
			return false;
		}
	};

	// the expression with the nodes the replacer picks replaced (top-down; a replaced node is not descended into);
	// nodes on the way are rebuilt only when something below them changed. Subqueries are not entered.
	public static Expression replace(Expression e, Expression container, ExpressionReplacer r) {
		if (e == null) {
			return null;
		}
		if (r.shouldReplace(e, container)) {
			return r.replace(e, container);
		}
		if (e instanceof BetweenExpression) {
			BetweenExpression b = (BetweenExpression) e;
			Expression left = replace(b.getLeft(), e, r), right = replace(b.getRight(), e, r);
			return left == b.getLeft() && right == b.getRight() ? e : new BetweenExpression(left, b.getOperator(), right);
		}
		if (e instanceof NotExpression) {
			Expression operand = replace(((NotExpression) e).getOperand(), e, r);
			return operand == ((NotExpression) e).getOperand() ? e : new NotExpression(operand);
		}
		if (e instanceof ComparisonPredicate) {
			ComparisonPredicate c = (ComparisonPredicate) e;
			Expression left = replace(c.getLeft(), e, r), right = replace(c.getRight(), e, r);
			return left == c.getLeft() && right == c.getRight() ? e
					: new ComparisonPredicate(left, c.getOperator(), c.getQuantifier(), right, c.isNegated());
		}
		if (e instanceof InExpression) {
			InExpression in = (InExpression) e;
			Expression left = replace(in.getExpression(), e, r);
			return left == in.getExpression() ? e : new InExpression(left, in.getTarget());
		}
		if (e instanceof ConcatExpression) {
			Expression[] operands = ((ConcatExpression) e).getOperands(), copy = operands.clone();
			boolean changed = false;
			for (int i = 0; i < copy.length; i++) {
				copy[i] = replace(operands[i], e, r);
				changed |= copy[i] != operands[i];
			}
			return changed ? new ConcatExpression(copy) : e;
		}
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			Expression left = replace(b.getLeft(), e, r), right = replace(b.getRight(), e, r);
			return left == b.getLeft() && right == b.getRight() ? e : new BinaryExpression(b.getOperator(), left, right);
		}
		if (e instanceof ConditionalNode) {
			ConditionalNode c = (ConditionalNode) e;
			Expression child = replace(c.getChild(), e, r);
			Operand left = replace(c.getLeftOperand(), e, r), right = replace(c.getRightOperand(), e, r);
			return child == c.getChild() && left == c.getLeftOperand() && right == c.getRightOperand() ? e
					: new ConditionalNode(c.isNullable(), child, left, right);
		}
		if (e instanceof FunctionCall) {
			FunctionCall f = (FunctionCall) e;
			ExpressionList<Expression> args = new ExpressionList<Expression>();
			boolean changed = false;
			for (Expression a : f.getArguments()) {
				Expression b = replace(a, e, r);
				args.add(b);
				changed |= a != b;
			}
			return changed ? withArguments(f, args) : e;
		}
		if (e instanceof QueryElement && ((QueryElement) e).getExpression() != null) {
			QueryElement q = (QueryElement) e;
			Expression inner = replace(q.getExpression(), e, r);
			return inner == q.getExpression() ? e : q.withExpression(inner);
		}
		return e;
	}

	private static Operand replace(Operand o, Expression container, ExpressionReplacer r) {
		if (o == null) {
			return null;
		}
		Expression e = replace(o.getExpression(), container, r);
		return e == o.getExpression() ? o : new Operand(e);
	}

	// a copy of the call (of the same kind) with other arguments
	public static FunctionCall withArguments(FunctionCall f, CloneableList<Expression> args) {
		if (f instanceof IgnoreFilter) {
			return new IgnoreFilter(f.getName(), f.getTitle(), args, f.isNullable(), f.getFormatter(), ((IgnoreFilter) f).getLabel());
		}
		if (f instanceof ExpressionColumn) {
			return new ExpressionColumn(f.getName(), f.getTitle(), args, f.isNullable(), f.getFormatter());
		}
		return new FunctionCall(f.getName(), f.getTitle(), args, f.isNullable(), f.getFormatter());
	}

	// the table (chain) with the join oldJoin replaced by newJoin, wherever it hangs in the chain or in nested joins
	public static Principal replaceJoin(Principal table, Binding oldJoin, Binding newJoin) {
		if (table == null) {
			return null;
		}
		Principal.Builder b = new Principal.Builder(table);
		boolean changed = false;
		if (table.getNested() != null) {
			Principal nested = replaceJoin(table.getNested(), oldJoin, newJoin);
			changed = nested != table.getNested();
			b.nestedTable(nested);
		}
		Binding join = table.getJoin();
		if (join == oldJoin) {
			return b.join(newJoin).build();
		}
		if (join != null) {
			Principal source = replaceJoin(join.getSource(), oldJoin, newJoin);
			if (source != join.getSource()) {
				return b.join(join.withSource(source)).build();
			}
		}
		return changed ? b.build() : table;
	}

	public static Principal replace(Principal table, Binding oldJoin, Binding newJoin) {
		return replaceJoin(table, oldJoin, newJoin);
	}

	// marks the node processed in the state; true when it already was
	public static boolean isProcessed(Node node, SessionState state) {
		return state != null && state.markProcessed(node);
	}

	// a comparison of two columns (a join condition such as a.x = b.y)
	public static boolean isColumnComparison(Expression e) {
		return e instanceof ComparisonPredicate && ((ComparisonPredicate) e).getLeft() instanceof ColumnNode
				&& ((ComparisonPredicate) e).getRight() instanceof ColumnNode && !(((ComparisonPredicate) e).getLeft() instanceof IdExpression);
	}
}
