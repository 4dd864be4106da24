package RenvaNo;

// MERGE INTO target USING source ON condition WHEN MATCHED THEN action ...
public class MergeStatement extends Node {
	private InsertStatement source;
	private AbstractQueryTask condition;
	private CloneableList<QueryClause> actions = new CloneableList<QueryClause>();

	public MergeStatement(ExpressionParser parser) {
		super(parser);
	}

	@Override
	public SqlDialect getType() {
		return SqlDialect.MERGE;
	}

	public InsertStatement getSourceQuery() {
		return source;
	}

	public void setSource(InsertStatement source) {
		this.source = source;
	}

	public AbstractQueryTask getCondition() {
		return condition;
	}

	public void setCondition(AbstractQueryTask condition) {
		this.condition = condition;
	}

	// MergeUpdateClause, MergeDeleteOperation
	public CloneableList<QueryClause> getActions() {
		return actions;
	}

	@Override
	public CloneableList<QueryElement> getElements() {
		for (QueryClause action : actions) {
			if (action instanceof MergeUpdateClause) {
				return ((MergeUpdateClause) action).getElements();
			}
		}
		return new CloneableList<QueryElement>();
	}

	@Override
	public Object clone() {
		MergeStatement copy = new MergeStatement(null);
		copy.copyFrom(this);
		return copy;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void copyFrom(Node value) {
		super.copyFrom(value);
		MergeStatement m = (MergeStatement) value;
		source = m.source == null ? null : (InsertStatement) m.source.clone();
		condition = m.condition == null ? null : (AbstractQueryTask) m.condition.clone();
		actions = (CloneableList<QueryClause>) m.actions.clone();
	}
}
