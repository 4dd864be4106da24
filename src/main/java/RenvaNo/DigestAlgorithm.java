package RenvaNo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

// JCA MessageDigest as a BufferedTransform.
public class DigestAlgorithm extends BufferedTransform
{
	private final MessageDigest md;

	public DigestAlgorithm(String name) throws AlgorithmException
	{
		this(name, (String) null);
	}

	public DigestAlgorithm(String name, String provider) throws AlgorithmException
	{
		md = CryptoProvider.instance(name, provider, MessageDigest::getInstance);
	}

	// the provider's name as bytes, or null
	public DigestAlgorithm(String name, byte[] provider) throws AlgorithmException
	{
		this(name, provider == null ? null : new String(provider, StandardCharsets.UTF_8));
	}

	@Override
	public void reset()
	{
		md.reset();
	}

	@Override
	protected void feed(byte[] source, int offset, int length)
	{
		md.update(source, offset, length);
	}

	@Override
	protected byte[] drain()
	{
		return md.digest();
	}
}
