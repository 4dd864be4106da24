package RenvaNo;

// List of long values.
class LongList extends BaseList {
	public long get(int index) {
		return ((Number) items.get(index)).longValue();
	}
}
