package RenvaNo;

// Builds a column reference from another one with some parts changed.
final class ColumnNodeBuilder {
	private Principal source;
	private String name;
	private String alias;

	public ColumnNodeBuilder from(ColumnNode column) {
		source = column.getParent();
		name = column.getName();
		alias = column.getAlias();
		return this;
	}

	public ColumnNodeBuilder withSource(Principal source) {
		this.source = source;
		return this;
	}

	public ColumnNodeBuilder withFormat(String alias) {
		this.alias = alias;
		return this;
	}

	public ColumnReference build() {
		return new ColumnReference(source, name, alias);
	}
}
