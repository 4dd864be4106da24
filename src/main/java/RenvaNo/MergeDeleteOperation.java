package RenvaNo;

public class MergeDeleteOperation extends MergeOperation {
	/**
	 * Only fixes the operation type; all behavior comes from MergeOperation.
	 */
	public MergeDeleteOperation() {
		super(MergeOperationType.MERGE_DELETE);
	}
}
