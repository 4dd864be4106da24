package RenvaNo;

// An action of ALTER TABLE, as a dialect writes it: a kind (null when the class says it), the columns it acts on
// and its COLUMN / IF EXISTS / IF NOT EXISTS flags. ALTER_COLUMN is the kind of AlterStatementBase actions.
public abstract class AlterAction {
	public static final String ALTER_COLUMN = "ALTER COLUMN";

	private final Object kind;
	private final CloneableList<?> columns;
	private final boolean columnKeyword;
	private final boolean ifExists;
	private final boolean ifNotExists;

	protected AlterAction(Object kind, CloneableList<?> columns, boolean columnKeyword, boolean ifExists, boolean ifNotExists) {
		this.kind = kind;
		this.columns = columns == null ? new CloneableList<Object>() : columns;
		this.columnKeyword = columnKeyword;
		this.ifExists = ifExists;
		this.ifNotExists = ifNotExists;
	}

	// column definitions (SqlTypeDefinition) of ADD, ALTER, DROP COLUMN
	public CloneableList<?> getColumns() {
		return columns;
	}

	public boolean hasColumnKeyword() {
		return columnKeyword;
	}

	public boolean isIfExists() {
		return ifExists;
	}

	public boolean isIfNotExists() {
		return ifNotExists;
	}
}
