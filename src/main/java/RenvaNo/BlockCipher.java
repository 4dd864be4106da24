package RenvaNo;

// JCA block cipher (aes, des, 3des, idea), CBC unless set otherwise.
public class BlockCipher extends SymmetricAlgorithm
{
	public BlockCipher(String name)
	{
		this(name, null);
	}

	public BlockCipher(String name, String provider)
	{
		super(name, provider);
	}
}
