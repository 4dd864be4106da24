package RenvaNo;

// ADD [CONSTRAINT name] constraint
public class AddConstraintAction extends AlterTableAction {
	private final Principal name;
	private final ConstraintDefinition constraint;

	public AddConstraintAction(ConstraintDefinition constraint) {
		this(null, constraint);
	}

	public AddConstraintAction(Principal name, ConstraintDefinition constraint) {
		super(null, null, false, false, false);
		this.name = name;
		this.constraint = constraint;
	}

	public Principal getName() {
		return name;
	}

	public ConstraintDefinition getConstraint() {
		return constraint;
	}
}
