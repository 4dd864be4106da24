package RenvaNo;

// left UNION [ALL] | EXCEPT | INTERSECT right; ORDER BY and LIMIT of the whole are kept here.
public class Block extends Feature {
	private Feature left;
	private String operator;
	private Feature right;

	public Block(ExpressionParser parser, Feature left, String operator, Feature right) {
		super(parser);
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Feature first() {
		return left;
	}

	public Feature second() {
		return right;
	}

	public Feature getLeft() {
		return left;
	}

	public Feature getRight() {
		return right;
	}

	// UNION, UNION ALL, EXCEPT or INTERSECT
	public String getOperator() {
		return operator;
	}

	// the result columns are those of the first query
	@Override
	public ExpressionList<NamedSchemaElement> getColumns() {
		return left.getColumns();
	}

	@Override
	public Principal getTable() {
		return left.getTable();
	}

	@Override
	public void accept(QueryVisitor visitor) throws Exception {
		visitor.visitQuery(this);
		left.accept(visitor);
		right.accept(visitor);
	}

	@Override
	public Object clone() {
		Block copy = new Block(parser, (Feature) left.clone(), operator, (Feature) right.clone());
		copy.copyFrom(this);
		return copy;
	}
}
