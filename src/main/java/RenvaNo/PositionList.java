package RenvaNo;

// List of int positions.
class PositionList extends BaseList {
	public int get(int index) {
		return ((Number) items.get(index)).intValue();
	}
}
