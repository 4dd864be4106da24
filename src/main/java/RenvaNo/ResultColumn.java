package RenvaNo;

// A result column of a procedure call: name, java.sql.Types code and size.
public class ResultColumn extends ColumnDefinition {
	public ResultColumn(String name, int type, int size) {
		super(name, type, size);
	}
}
