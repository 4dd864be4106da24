package RenvaNo;

// An archive segment: its length in bytes and its type.
class SegmentEntry {
	public long length;
	public long type;

	SegmentEntry(long length, long type) {
		this.length = length;
		this.type = type;
	}
}
