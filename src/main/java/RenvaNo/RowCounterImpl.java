package RenvaNo;

public class RowCounterImpl implements RowCounter {
	private int rows;

	public int count() {
		return rows;
	}

	public void advance() {
		rows++;
	}
}
