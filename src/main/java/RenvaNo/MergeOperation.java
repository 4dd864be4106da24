package RenvaNo;

// Base of MERGE ... WHEN MATCHED THEN actions other than UPDATE.
public abstract class MergeOperation extends QueryClause {
	private final MergeOperationType type;

	protected MergeOperation(MergeOperationType type) {
		super(type.name().substring("MERGE_".length()));
		this.type = type;
	}
}
