package RenvaNo;

// The empty EDI node.
class EdiEmptyNode extends EdiNode {
	EdiEmptyNode() {
		super(6, null, null);
	}
}
