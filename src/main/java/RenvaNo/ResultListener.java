package RenvaNo;

// Events of an HTTP request (SoapRequest): response headers (onKeyValue), body chunks (onBlock kind 1), status and messages.
public interface ResultListener {
	default void onMessage(int code, String text) {}
	default void onNamedValue(String name, int index, String value) {}
	default void onWarning(int code, String text) {}
	default void onRowCount(int count) {}
	default void onStatusText(int status, String text) {}
	default void onKeyValue(String name, String value) {}
	default void onDetail(int code, String name, String value) {}
	default void onFlags(String name, boolean[] flags) {}
	default void onFullRecord(String a, String b, String c, String d, String e, boolean flag) {}
	default void onBinaryRecord(byte[] data, String a, String b, String c, boolean[] flags) {}
	default void onLabel(String label) {}
	default void onIndex(int index) {}
	default void onNamedIndex(String name, int index, String value) {}
	// kind 1 = a chunk of the response body; offset = bytes before it
	default void onBlock(int kind, long offset, int length, byte[] data) {}
}
