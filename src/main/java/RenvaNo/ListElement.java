package RenvaNo;

// ElementList's name for a segment entry.
class ListElement extends SegmentEntry {
	ListElement(long length, long type) {
		super(length, type);
	}
}
