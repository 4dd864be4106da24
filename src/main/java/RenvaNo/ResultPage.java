package RenvaNo;

import java.util.List;

// One page of result rows: the column names and each row's values (as text) by column position.
public class ResultPage {
	private final String[] columns;
	private final List<String[]> rows;

	public ResultPage(String[] columns, List<String[]> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	// the characters of the page's values (the amount of data read)
	public int getSize() {
		int size = 0;
		for (String[] row : rows)
			for (String value : row)
				size += value == null ? 0 : value.length();
		return size;
	}
}
