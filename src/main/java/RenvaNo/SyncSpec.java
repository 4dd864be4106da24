package RenvaNo;

// PIVOT / UNPIVOT of a table source: type (aggregate FOR column IN (values)).
public class SyncSpec {
	private final PivotType type;
	private final NamedSchemaElement source;
	private final NamedSchemaElement column;
	private final Expression[] values;
	private final String sourceAlias;

	public SyncSpec(PivotType type, NamedSchemaElement source, NamedSchemaElement column, Expression[] values, String sourceAlias) {
		this.type = type;
		this.source = source;
		this.column = column;
		this.values = values;
		this.sourceAlias = sourceAlias;
	}

	public PivotType getType() {
		return type;
	}

	// the aggregate (PIVOT) or value column (UNPIVOT)
	public NamedSchemaElement getSource() {
		return source;
	}

	public NamedSchemaElement getColumn() {
		return column;
	}

	public Expression[] getValues() {
		return values;
	}

	public String getSourceAlias() {
		return sourceAlias;
	}
}
