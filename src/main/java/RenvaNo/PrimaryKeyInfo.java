package RenvaNo;

// A column of a table's primary key (a row of DatabaseMetaData.getPrimaryKeys).
public class PrimaryKeyInfo {
}
