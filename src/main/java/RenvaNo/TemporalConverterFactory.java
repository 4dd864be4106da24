package RenvaNo;

// Creates the converters of DATE, TIME and TIMESTAMP columns: texts are read with the connection's PreferredDateFormats first.
public class TemporalConverterFactory {
	public static ValueConverter create(ServerContext context, ColumnDefinition column) {
		Object formats = context == null ? null : context.getOption(ConnectionOption.PreferredDateFormats);
		return new ConverterFactory(column, formats instanceof String[] ? (String[]) formats : null);
	}
}
