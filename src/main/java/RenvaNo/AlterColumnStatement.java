/*
 * Builds an alter statement for the ALTER_COLUMN action over the given columns, with all three
 * flags false.
 */
package RenvaNo;

public final class AlterColumnStatement extends AlterStatementBase
{
	public AlterColumnStatement(CloneableList<SqlTypeDefinition> columns)
	{
		super(AlterAction.ALTER_COLUMN, columns, false, false, false);
	}
}
