package RenvaNo;

// An ALTER TABLE action on columns (ADD, ALTER, DROP COLUMN): its column definitions and kind.
public interface ColumnAlterAction {
	CloneableList<?> getColumns();

	AlterActionType getActionType();
}
