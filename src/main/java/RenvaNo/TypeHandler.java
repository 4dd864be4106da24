package RenvaNo;

// The converter of one column for one JDBC type (the cells of JdbcTypeMatrix).
public interface TypeHandler extends ValueConverter {
}
