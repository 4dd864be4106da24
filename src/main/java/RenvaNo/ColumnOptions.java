package RenvaNo;

// Output options of one column: its header label and value format.
public class ColumnOptions {
	public String label;
	public String format;

	public ColumnOptions(String label, String format) {
		this.label = label;
		this.format = format;
	}
}
