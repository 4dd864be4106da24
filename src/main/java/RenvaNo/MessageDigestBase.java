package RenvaNo;

// A named JCA digest (DigestAlgorithm), base of the fixed digests.
public class MessageDigestBase extends DigestAlgorithm
{
	public MessageDigestBase(String name, byte[] provider) throws AlgorithmException
	{
		super(name, provider);
	}
}
