/*
 * A FromTable select node that also carries a source context and settings. The long constructor
 * passes the query parts to the parent and keeps these two values. clone builds an empty instance
 * and copies into it, cloning the context and settings separately so the copy does not share them;
 * a null value stays null.
 */
package RenvaNo;

public class SearchState extends FromTable {
	private Principal sourceContext;
	private LiteralExpression settings = null;

	public SearchState(ExpressionParser program) {
		super(program);
	}

	public SearchState(Principal sourceContext, LiteralExpression settings, CloneableList<NamedSchemaElement> columns, AbstractQueryTask where, AbstractQueryTask having,
	                   CloneableList<OrderByItem> orderBy, CloneableList<Expression> groupBy, boolean distinct, CloneableList<Principal> from, CloneableList<LiteralExpression> fromEnt, boolean allColumns,
	                   Expression rownum, Expression offset, boolean forUpdate, ExpressionParser program) {
		super(columns, where, having, orderBy, groupBy, distinct, from, fromEnt,
				allColumns, rownum, offset, forUpdate, program);
		this.sourceContext = sourceContext;
		this.settings = settings;
	}

	public LiteralExpression getSettings() {
		return settings;
	}

	public Principal getSourceContext() {
		return this.sourceContext;
	}

	@Override
	public Object clone() {
		SearchState st = new SearchState(null);
		st.copyFrom(this);
		return st;
	}

	@Override
	protected void copyFrom(Node e) {
		// The cast assumes that e is a SearchState.
		super.copyFrom(e);

		SearchState st = (SearchState) e;

		this.sourceContext = st.sourceContext == null ? null : (Principal) st.sourceContext.clone();
		this.settings = (st.settings == null) ? null : (LiteralExpression) st.settings.clone();
	}

}
