package RenvaNo;

// The EDI node holding a segment's text.
class EdiTextNode extends EdiNode {
	EdiTextNode(EdiSegment segment) {
		super(4, segment, null);
	}
}
