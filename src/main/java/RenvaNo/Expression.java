package RenvaNo;

// Base of every SQL syntax tree expression. What the parser builds (statements: see Node.java):
//  literal: new LiteralExpression(DataType.STRING|NUMBER|BOOLEAN|NULL, text unquoted); ? and @name: new WildcardExpression(null / "@name")
//  column [t.]c: new ColumnReference(t == null ? null : Principal.named(t).build(), c[, alias]); * and t.*: new IdExpression(null / Principal.named(t).build())
//  f(args) [OVER (...)]: new ExpressionColumn(name[, alias], ExpressionList args) / (name, title, args, hasAlias, new RowSetHolder(partition, order, new OrderBy(frame)))
//  other select items (1, a + b, CASE ...): QueryElement.of(alias, expression, alias != null) (TableReference for a literal, BinaryOperation for a + b)
//  a + - * / % b: new BinaryExpression(ArithmeticOperator.fromSymbol(op), a, b);  a || b: new ConcatExpression(new Expression[] { a, b })
//  a op b (= <> < <= > >= LIKE): new ComparisonPredicate(a, FilterOperator.X, b); NOT LIKE: (a, LIKE, null, b, true); a op ALL|ANY (subquery): (a, op, "ALL", new ParenExpression(query))
//  IS [NOT] NULL: (a, FilterOperator.IS / IS_NOT, NULL literal); IS [NOT] DISTINCT FROM b: (a, DISTINCT_FROM / NOT_DISTINCT_FROM, b); COUNT(DISTINCT a): argument new DistinctArgument(a); [NOT] IN (v1, v2): (a, IN / NOT_IN, new ConcatExpression(values))
//  a AND / OR b: new BetweenExpression(a, LogicalOperator.And / Or, b); x [NOT] BETWEEN l AND u: [NOT] (x >= l AND x <= u); NOT p: new NotExpression(p)
//  x IN (SELECT ..): new InExpression(x, new ParenExpression(query)); EXISTS (SELECT ..): new ParenExpression(query)
//  CASE WHEN c THEN v [WHEN ..] [ELSE e] END: new ConditionalNode(false, c, new Operand(v), new Operand(the next WHEN's ConditionalNode, or e), or null);
//    CASE x WHEN v THEN ..: the conditions are x = v.  Lists of items: ExpressionList.
public abstract class Expression implements Duplicable {
	public abstract Object clone();

	protected void copyFrom(Expression value) {
	}

	// hook called when the expression is placed under a parent
	protected void attachTo(Expression parent) {
	}

	public boolean isConstant() {
		return false;
	}

	public TypedValue getConstantValue() {
		return isConstant() ? evaluate() : null;
	}

	public boolean hasValue() {
		return false;
	}

	public TypedValue getValue() {
		return TypedValue.getNull();
	}

	public TypedValue evaluate() {
		return getValue();
	}

	public TypedValue getLiteral() {
		return getValue();
	}

	// the value is known when the statement runs (constants, bound parameters)
	public boolean isEvaluable() {
		return isConstant() || hasValue();
	}

	public TypedValue getResultType() {
		return getValue();
	}
}
