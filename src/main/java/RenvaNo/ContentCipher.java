package RenvaNo;

// Cipher of an archive entry's content, in place.
interface ContentCipher
{
	void setKey(byte[] key);

	// back to the start of the content
	void reset();

	// (en/de)crypts the first length bytes and returns that count; when length is not a whole number of
	// blocks, it returns the rounded-up length to pad to, and processes nothing
	int process(byte[] data, int length, boolean encrypt);
}
