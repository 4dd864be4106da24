/*
 * A count over a long array, reset to empty with ten slots.
 */
package RenvaNo;

public class SlotTable {
	private int size = 0;

	private long[] slots = null;

	public SlotTable() {
		reset();
	}

	public void reset() {
		this.size = 0;
		this.slots = new long[10];
	}
}
