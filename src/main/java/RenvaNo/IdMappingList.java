package RenvaNo;

// List mapping an id to the index of its offset.
class IdMappingList extends BaseList {
	static class Entry {
		public int id;
		public int offsetIndex;
	}

	public Entry get(int index) {
		return (Entry) items.get(index);
	}
}
