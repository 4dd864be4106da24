package RenvaNo;

// A column an output formatter writes ("*" for all of a row's columns).
class OutputColumn {
	public String columnName;
}
