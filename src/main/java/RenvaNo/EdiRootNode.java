package RenvaNo;

// The root of an EDI document.
class EdiRootNode extends EdiNode {
	EdiRootNode() {
		super(0, null, null);
	}
}
