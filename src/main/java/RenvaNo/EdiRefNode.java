package RenvaNo;

// The EDI node referring to a segment.
class EdiRefNode extends EdiNode {
	EdiRefNode(EdiSegment segment) {
		super(3, segment, null);
	}
}
