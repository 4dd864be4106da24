package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Writes the rows of a page (PageBuffer.createWriter): newRow, then setValue by column position; commit hands them over.
public class PageWriter {
	private final String[] columns;
	final List<String[]> rows = new ArrayList<String[]>();
	private String[] current;

	public PageWriter(String[] columns) {
		this.columns = columns;
	}

	public String[] getColumns() {
		return columns;
	}

	public void newRow() {
		current = new String[columns.length];
		rows.add(current);
	}

	public void setValue(int column, String value) {
		if (current == null)
			newRow();
		current[column] = value;
	}
}
