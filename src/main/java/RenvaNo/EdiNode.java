package RenvaNo;

// EDI document node; kind is the EdiNodeFactory type (0 root, 1 simple, 2 string, 3 reference, 4 text, 5 text value, 6 empty).
abstract class EdiNode {
	private final int kind;
	private final EdiSegment segment;
	private final String text;

	protected EdiNode(int kind, EdiSegment segment, String text) {
		this.kind = kind;
		this.segment = segment;
		this.text = text;
	}

	public int getKind() {
		return kind;
	}

	public String getTag() {
		return segment == null ? "" : segment.getTag();
	}

	public String getValue() {
		return text != null ? text : segment == null ? "" : segment.getText();
	}

	public EdiSegment getFirstSegment() {
		return segment;
	}

	public EdiSegment getLastSegment() {
		return segment;
	}
}
