package RenvaNo;

// List of archive items (length, type).
class ItemList extends BaseList {
	public SegmentEntry get(int index) {
		return (SegmentEntry) items.get(index);
	}
}
