package RenvaNo;

public interface MessageWriter {
	
	void emit(int length, String message);
	
	void emitFields(String message, String key, String value, String name);
	
	void emitBlob(String fragment, String uuid, String parent, byte[] value);
}
