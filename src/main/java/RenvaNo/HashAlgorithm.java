package RenvaNo;

// A named JCA digest (DigestAlgorithm), base of the fixed digests.
public class HashAlgorithm extends DigestAlgorithm
{
	public HashAlgorithm(String name, byte[] provider) throws AlgorithmException
	{
		super(name, provider);
	}
}
