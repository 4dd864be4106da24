package RenvaNo;

// Receives decoded characters (TextDecoder writes to it).
public interface CharSink {
	void write(char[] chars, int offset, int length) throws Exception;

	// what TextDecoder calls; a sink that reads the characters another way overrides it
	default void onCharacters(char[] chars, int offset, int length) throws Exception {
		write(chars, offset, length);
	}
}
