package RenvaNo;

// Message codes of warnings and details the provider logs.
public enum MessageCode {
	GENERAL("General"), COLUMN_TYPE_ALTERATION("ColumnTypeAlteration");

	private final String code;

	MessageCode(String code) {
		this.code = code;
	}

	// the code under which the message is logged (the same for every connection)
	public String getCode(Object context) {
		return code;
	}
}
