package RenvaNo;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// JCA Mac (hmacsha256...) as a keyed hash.
public class MacAlgorithm extends KeyedHash
{
	private final Mac mac;

	public MacAlgorithm(String name) throws AlgorithmException
	{
		this(name, null);
	}

	public MacAlgorithm(String name, String provider) throws AlgorithmException
	{
		mac = CryptoProvider.instance(name, provider, Mac::getInstance);
	}

	@Override
	public void setKey(byte[] key) throws AlgorithmException
	{
		try
		{
			mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
		}
		catch (GeneralSecurityException | IllegalArgumentException x)
		{
			throw new AlgorithmException("Invalid key: " + CryptoException.messageOf(x));
		}
	}

	@Override
	public void reset()
	{
		mac.reset();
	}

	@Override
	protected void feed(byte[] source, int offset, int length) throws AlgorithmException
	{
		try
		{
			mac.update(source, offset, length);
		}
		catch (IllegalStateException x)
		{
			throw new AlgorithmException("No key set.");
		}
	}

	@Override
	protected byte[] drain() throws AlgorithmException
	{
		try
		{
			return mac.doFinal();
		}
		catch (IllegalStateException x)
		{
			throw new AlgorithmException("No key set.");
		}
	}
}
