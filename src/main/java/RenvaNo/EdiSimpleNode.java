package RenvaNo;

// The EDI element node over a segment.
class EdiSimpleNode extends EdiNode {
	EdiSimpleNode(EdiSegment segment) {
		super(1, segment, null);
	}
}
