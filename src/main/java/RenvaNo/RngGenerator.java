package RenvaNo;

import java.security.SecureRandom;

// SecureRandom as a random source: the platform's, or a provider's DEFAULT or NONCEANDIV generator.
public class RngGenerator extends RandomSource
{
	private final SecureRandom random;

	public RngGenerator()
	{
		random = new SecureRandom();
	}

	public RngGenerator(boolean nonceAndIv, String provider, byte[] seed) throws AlgorithmException
	{
		random = provider == null ? new SecureRandom()
			: CryptoProvider.instance(nonceAndIv ? "NONCEANDIV" : "DEFAULT", provider, SecureRandom::getInstance);
		if (seed != null)
			random.setSeed(seed);
	}

	@Override
	public void nextBytes(byte[] data)
	{
		random.nextBytes(data);
	}
}
