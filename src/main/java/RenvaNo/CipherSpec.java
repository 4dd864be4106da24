package RenvaNo;

// A block cipher by name (aes, des, 3des, idea) with the mode (see SymmetricAlgorithm.setMode) and CFB feedback size
// of the engines it creates; feedback sizes that are not whole bytes mean full-block feedback.
public class CipherSpec
{
	private final String name;
	private int mode = 4;
	private int feedbackBits;

	public CipherSpec(String name)
	{
		this.name = name;
	}

	public int getBlockBits()
	{
		return new BlockCipher(name).getBlockSize() * 8;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setFeedbackBits(int bits)
	{
		feedbackBits = bits;
	}

	// an encrypting engine started with the key and IV
	public BlockTransform createEngine(byte[] key, byte[] iv) throws AlgorithmException
	{
		BlockCipher engine = new BlockCipher(name);
		engine.setMode(mode);
		if (engine.mode.equals("CFB") && feedbackBits > 0 && feedbackBits % 8 == 0)
			engine.mode = "CFB" + feedbackBits;
		engine.setKey(key);
		engine.setIv(iv);
		try
		{
			engine.init(true);
		}
		catch (CryptoException x)
		{
			throw new AlgorithmException(x.getMessage());
		}
		return engine;
	}
}
