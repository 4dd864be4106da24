package RenvaNo;

// The EDI node holding a plain string.
class EdiStringNode extends EdiNode {
	EdiStringNode(String content) {
		super(2, null, content);
	}
}
