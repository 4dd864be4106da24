package RenvaNo;

// Content cipher of encryption type 3: RC4 keyed with the content key.
class LegacyContentCipher implements ContentCipher
{
	private final Rc4Cipher rc4 = new Rc4Cipher();
	private byte[] key;

	public void setKey(byte[] key)
	{
		this.key = key;
		rc4.setKey(key);
	}

	public void reset()
	{
		rc4.setKey(key);
	}

	public int process(byte[] data, int length, boolean encrypt)
	{
		byte[] keystream = new byte[length];
		rc4.nextBytes(keystream);
		for (int i = 0; i < length; i++)
			data[i] ^= keystream[i];
		return length;
	}
}
