package RenvaNo;

import java.util.Arrays;
import java.util.List;

// Base of the Java platform provider: the names of the algorithms it supports.
public abstract class CryptoProviderBase extends CryptoProvider
{
	private static final List<String> ASYMMETRIC = Arrays.asList("ecdsa", "ecdh", "eddsa", "xdh");
	private static final List<String> HASHES = Arrays.asList("md2", "md4", "md5", "sha1", "sha224", "sha256", "sha384", "sha512",
		"sha-224", "sha-256", "sha-384", "sha-512", "ripemd160", "shake256");
	private static final List<String> KEYED_HASHES = Arrays.asList("hmacmd5", "hmacsha1", "hmacsha224", "hmacsha256", "hmacsha384", "hmacsha512");
	private static final List<String> SYMMETRIC = Arrays.asList("aes", "des", "3des", "tripledes", "idea");

	public abstract String getProviderName();

	@Override
	public String getName()
	{
		return getProviderName();
	}

	@Override
	public List getSupportedAlgorithms()
	{
		return getAsymmetricNames();
	}

	public List<String> getAsymmetricNames()
	{
		return ASYMMETRIC;
	}

	public List<String> getHashNames()
	{
		return HASHES;
	}

	public List<String> getKeyedHashNames()
	{
		return KEYED_HASHES;
	}

	public List<String> getSymmetricNames()
	{
		return SYMMETRIC;
	}
}
