package RenvaNo;

// An EDI segment's text, e.g. "ISA*00*..." or "UNB+UNOA:1+..."; its tag is the leading segment id.
class EdiSegment {
	private final String text;

	EdiSegment(String text) {
		this.text = text == null ? "" : text;
	}

	public String getText() {
		return text;
	}

	public String getTag() {
		int i = 0;
		while (i < text.length() && Character.isLetterOrDigit(text.charAt(i)))
			i++;
		return text.substring(0, i);
	}
}
