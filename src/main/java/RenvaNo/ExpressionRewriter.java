package RenvaNo;

// Walks a statement and rebuilds its expressions bottom-up through hooks that subclasses override: rewriteResult for each
// select item, rewriteFunction for each function call, rewritePredicate for each condition (WHERE, HAVING, ON and the
// predicates inside them), rewriteOperand for every other value, visitElement for column references, visitPrincipal /
// visitBinding for the FROM sources and joins, and filterRowSource / filterItem for OFFSET and LIMIT (mode tells which;
// null drops them). process is called for the statement and for each query nested in it.
public abstract class ExpressionRewriter {
	protected ProcessingMode mode = ProcessingMode.NORMAL;

	// the query being rewritten (nested in the ones before it); its default principal is the table of unqualified columns
	protected SessionState scope;

	public void rewrite(QueryCommand command) throws Exception {
		process(command.getStatement());
	}

	public void visitQuery(QueryCommand command) throws Exception {
		rewrite(command);
	}

	// rewrites the statement in place; true when something changed
	protected boolean process(Node node) throws Exception {
		SessionState outer = scope;
		scope = outer == null ? SessionState.of(node) : SessionState.merge(outer, node);
		try {
			return processNode(node);
		} finally {
			scope = outer;
		}
	}

	private boolean processNode(Node node) throws Exception {
		boolean changed = false;
		if (node instanceof Block) {
			changed = process(((Block) node).getLeft()) | process(((Block) node).getRight());
		}
		if (node instanceof InsertStatement) {
			InsertStatement q = (InsertStatement) node;
			if (!(node instanceof Block)) {
				CloneableList<NamedSchemaElement> columns = q.getColumns();
				for (int i = 0; i < columns.size(); i++) {
					if (columns.get(i) instanceof QueryElement) {
						QueryElement e = (QueryElement) columns.get(i), r = rewriteResult(e);
						if (r != e) {
							columns.set(i, r);
							changed = true;
						}
					}
				}
				Principal source = rewriteSource(q.getSource());
				if (source != q.getSource()) {
					q.setSource(source);
					changed = true;
				}
				changed |= rewriteCondition(q, true) | rewriteCondition(q, false);
				for (int i = 0; i < q.getGroupBy().size(); i++) {
					Expression e = q.getGroupBy().get(i), r = rewriteOperand(e);
					if (r != e) {
						q.getGroupBy().set(i, r);
						changed = true;
					}
				}
			}
			for (int i = 0; i < q.getOrderBy().size(); i++) {
				OrderByItem o = q.getOrderBy().get(i);
				Expression r = rewriteOperand(o.getExpression());
				if (r != o.getExpression()) {
					q.getOrderBy().set(i, new OrderByItem(r, o.getDirection(), o.getNullOrdering(), o.getCollation()));
					changed = true;
				}
			}
			mode = ProcessingMode.OFFSET;
			Expression offset = q.getOffset() == null ? null : filterRowSource(q.getOffset());
			mode = ProcessingMode.LIMIT;
			Expression limit = q.getLimit() == null ? null : filterRowSource(q.getLimit());
			mode = ProcessingMode.NORMAL;
			changed |= offset != q.getOffset() || limit != q.getLimit();
			q.setOffset(offset);
			q.setLimit(limit);
		} else if (node instanceof DeleteStatement) {
			DeleteStatement d = (DeleteStatement) node;
			if (d.getWhere() != null) {
				AbstractQueryTask w = rewritePredicate(d.getWhere());
				changed |= w != d.getWhere();
				d.setWhere(w);
			}
			CloneableList<NamedSchemaElement> set = d.getElements();
			for (int i = 0; i < set.size(); i++) {
				NamedSchemaElement c = set.get(i);
				Expression v = c.getBaseType(), r = v == null ? null : rewriteOperand(v);
				if (r != v) {
					set.set(i, new ColumnNode(c.getParent(), c.getName(), c.getTitle(), r, c.isNullable()));
					changed = true;
				}
			}
		}
		return changed;
	}

	private boolean rewriteCondition(InsertStatement q, boolean where) throws Exception {
		AbstractQueryTask p = where ? q.getWhere() : q.getHaving();
		AbstractQueryTask r = p == null ? null : rewritePredicate(p);
		if (where) {
			q.setWhere(r);
		} else {
			q.setHaving(r);
		}
		return r != p;
	}

	// the FROM source (visitPrincipal) with the queries of derived tables processed and the join conditions rewritten
	protected Principal rewriteSource(Principal source) throws Exception {
		return source == null ? null : visitPrincipal(source);
	}

	// a table source and the joins hanging off it
	protected Principal visitPrincipal(Principal source) throws Exception {
		if (source.getQuery() != null) {
			process(source.getQuery());
		}
		Principal result = source;
		if (source.getNested() != null) {
			Principal nested = visitPrincipal(source.getNested());
			if (nested != source.getNested()) {
				result = new Principal.Builder(source).nestedTable(nested).build();
			}
		}
		Binding join = source.getJoin() == null ? null : visitBinding(source.getJoin());
		return join == source.getJoin() ? result : new Principal.Builder(result).join(join).build();
	}

	protected Binding visitBinding(Binding join) throws Exception {
		Principal next = visitPrincipal(join.getSource());
		AbstractQueryTask on = join.getCondition() == null ? null : rewritePredicate(join.getCondition());
		return next == join.getSource() && on == join.getCondition() ? join : new Binding(join.getJoinType(), next, on, join.getUsing(), join.getOptions());
	}

	// a column (or star) reference
	protected NamedSchemaElement visitElement(NamedSchemaElement column) throws Exception {
		return column;
	}

	protected QueryElement rewriteResult(QueryElement element) throws Exception {
		Expression r = rewriteOperand(element);
		return r instanceof QueryElement ? (QueryElement) r : QueryElement.of(element.getTitle(), r, element.hasAlias());
	}

	protected QueryElement rewriteFunction(QueryElement function) throws Exception {
		return function;
	}

	protected AbstractQueryTask rewritePredicate(AbstractQueryTask p) throws Exception {
		if (p instanceof BetweenExpression) {
			BetweenExpression b = (BetweenExpression) p;
			Expression left = rewriteOperand(b.getLeft()), right = rewriteOperand(b.getRight());
			return left == b.getLeft() && right == b.getRight() ? p : new BetweenExpression(left, b.getOperator(), right);
		}
		if (p instanceof NotExpression) {
			Expression operand = rewriteOperand(((NotExpression) p).getOperand());
			return operand == ((NotExpression) p).getOperand() ? p : new NotExpression(operand);
		}
		if (p instanceof ComparisonPredicate) {
			ComparisonPredicate c = (ComparisonPredicate) p;
			Expression left = rewriteOperand(c.getLeft()), right = c.getRight() == null ? null : rewriteOperand(c.getRight());
			return left == c.getLeft() && right == c.getRight() ? p
					: new ComparisonPredicate(left, c.getOperator(), c.getQuantifier(), right, c.isNegated());
		}
		if (p instanceof InExpression) {
			InExpression in = (InExpression) p;
			Expression left = rewriteOperand(in.getExpression()), target = rewriteOperand(in.getTarget());
			return left == in.getExpression() && target == in.getTarget() ? p : new InExpression(left, target);
		}
		if (p instanceof ParenExpression) {
			process(((ParenExpression) p).getInner());
		}
		return p;
	}

	protected Expression rewriteOperand(Expression e) throws Exception {
		if (e instanceof ColumnNode || e instanceof IdExpression) {
			return visitElement((NamedSchemaElement) e);
		}
		if (e instanceof AbstractQueryTask) {
			return rewritePredicate((AbstractQueryTask) e);
		}
		if (e instanceof FunctionCall) {
			FunctionCall f = (FunctionCall) e;
			ExpressionList<Expression> args = new ExpressionList<Expression>();
			boolean changed = false;
			for (Expression a : f.getArguments()) {
				Expression r = rewriteOperand(a);
				args.add(r);
				changed |= r != a;
			}
			return rewriteFunction(changed ? TreeUtils.withArguments(f, args) : f);
		}
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			Expression left = rewriteOperand(b.getLeft()), right = rewriteOperand(b.getRight());
			return left == b.getLeft() && right == b.getRight() ? e : new BinaryExpression(b.getOperator(), left, right);
		}
		if (e instanceof ConcatExpression) {
			Expression[] operands = ((ConcatExpression) e).getOperands(), copy = operands.clone();
			boolean changed = false;
			for (int i = 0; i < copy.length; i++) {
				copy[i] = rewriteOperand(operands[i]);
				changed |= copy[i] != operands[i];
			}
			return changed ? new ConcatExpression(copy) : e;
		}
		if (e instanceof ConditionalNode) {
			ConditionalNode c = (ConditionalNode) e;
			Expression child = rewriteOperand(c.getChild());
			Operand left = rewriteOperand(c.getLeftOperand()), right = rewriteOperand(c.getRightOperand());
			return child == c.getChild() && left == c.getLeftOperand() && right == c.getRightOperand() ? e
					: new ConditionalNode(c.isNullable(), child, left, right);
		}
		if (e instanceof QueryElement && ((QueryElement) e).getExpression() != null) {
			QueryElement q = (QueryElement) e;
			Expression inner = rewriteOperand(q.getExpression());
			return inner == q.getExpression() ? e : q.withExpression(inner);
		}
		return e;
	}

	private Operand rewriteOperand(Operand o) throws Exception {
		if (o == null) {
			return null;
		}
		Expression e = rewriteOperand(o.getExpression());
		return e == o.getExpression() ? o : new Operand(e);
	}

	// OFFSET or LIMIT (see mode); null drops it
	protected Expression filterRowSource(Expression e) throws Exception {
		return e instanceof QueryElement ? filterItem((QueryElement) e) : e;
	}

	protected QueryElement filterItem(QueryElement element) throws Exception {
		return element;
	}
}
