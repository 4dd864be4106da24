package RenvaNo;

// A named JCA digest (DigestAlgorithm), base of the fixed digests.
public class DigestBase extends DigestAlgorithm
{
	public DigestBase(String name, byte[] provider) throws AlgorithmException
	{
		super(name, provider);
	}
}
