package RenvaNo;

// A join of a table source: JOIN source ON condition | USING (columns); options are join hints.
public class Binding implements Duplicable {
	private final JoinType joinType;
	private final Principal source;
	private final AbstractQueryTask condition;
	private final CloneableList<String> using;
	private final CloneableList<String> options;

	public Binding(JoinType joinType, Principal source, AbstractQueryTask condition) {
		this(joinType, source, condition, null, null);
	}

	public Binding(JoinType joinType, Principal source, AbstractQueryTask condition, CloneableList<String> using, CloneableList<String> options) {
		this.joinType = joinType;
		this.source = source;
		this.condition = condition;
		this.using = using == null ? new CloneableList<String>() : using;
		this.options = options == null ? new CloneableList<String>() : options;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	// the joined table, which carries the next join of the chain
	public Principal getSource() {
		return source;
	}

	public Principal getTable() {
		return source;
	}

	public Principal getTarget() {
		return source;
	}

	public JoinType getKind() {
		return joinType;
	}

	public AbstractQueryTask getFilter() {
		return condition;
	}

	public CloneableList<String> getFirst() {
		return using;
	}

	public CloneableList<String> getSecond() {
		return options;
	}

	public AbstractQueryTask getCondition() {
		return condition;
	}

	public AbstractQueryTask getOnCondition() {
		return condition;
	}

	public CloneableList<String> getUsing() {
		return using;
	}

	public CloneableList<String> getUsingColumns() {
		return using;
	}

	public CloneableList<String> getOptions() {
		return options;
	}

	public CloneableList<String> getHints() {
		return options;
	}

	public CloneableList<String> getModifiers() {
		return options;
	}

	public Binding withSource(Principal source) {
		return new Binding(joinType, source, condition, using, options);
	}

	@Override
	public Object clone() {
		return new Binding(joinType, (Principal) source.clone(), condition == null ? null : (AbstractQueryTask) condition.clone(), using, options);
	}
}
