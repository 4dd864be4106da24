/*
 * Records a column rename as a schema operation holding the source and target elements. It uses an
 * empty node list and passes false for all three flags.
 */
package RenvaNo;

public final class RenameColumnOperation extends SchemaOperation
{
  private final NamedSchemaElement from;
  private final NamedSchemaElement to;
  
  public RenameColumnOperation(NamedSchemaElement from, NamedSchemaElement to)
  {
    super(SchemaChangeType.RENAME_COLUMN, new CloneableList<SchemaNode>(), false, false, false);
    this.from = from;
    this.to = to;
  }
  
  public NamedSchemaElement getFrom()
  {
    return this.from;
  }
  
  public NamedSchemaElement getTo()
  {
    return this.to;
  }
}
