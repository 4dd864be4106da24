package RenvaNo;

// Builds the result column a driver procedure returns (name "Result" unless given, the result as its value).
public class SchemaBuilder {
	private final DiagnosticLogger logger;
	private final String name;
	private int result;

	public SchemaBuilder(DiagnosticLogger logger, String name) {
		this.logger = logger;
		this.name = StringUtils.isEmpty(name) ? "Result" : name;
	}

	public SchemaBuilder setResult(int result) {
		this.result = result;
		return this;
	}

	public ColumnDefinition build() {
		if (logger != null && logger.isEnabled(3, null))
			logger.log(3, null, "Procedure result {0}={1}", name, result);
		return new ColumnDefinition(0, name, name, "The result of the procedure.", "integer", 10, 0, 0, 0,
				true, false, false, true, true, true, false, String.valueOf(result), null, null);
	}
}
