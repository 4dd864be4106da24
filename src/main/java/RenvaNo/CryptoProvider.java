package RenvaNo;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

// Crypto provider: creates the hash, keyed hash, symmetric, asymmetric and random algorithms it supports, by name.
public abstract class CryptoProvider
{
	private static Provider bouncyCastle;

	public abstract String getName();

	public abstract List getSupportedAlgorithms();

	public abstract AsymmetricAlgorithm createAsymmetricAlgorithm(String name) throws AlgorithmException;

	public abstract BufferedTransform createHashAlgorithm(String name) throws AlgorithmException;

	public abstract KeyedHash createKeyedHashAlgorithm(String name) throws AlgorithmException;

	public abstract RandomSource createRandomGenerator(String name) throws AlgorithmException;

	public abstract SymmetricAlgorithm createSymmetricAlgorithm(String name) throws AlgorithmException;

	interface Lookup<T>
	{
		T get(String name, Provider provider) throws GeneralSecurityException;
	}

	// a JCA engine from the named provider, else from the installed providers, then from Bouncy Castle (RIPEMD160, MD4, SHAKE256, IDEA)
	static <T> T instance(String name, String provider, Lookup<T> lookup) throws AlgorithmException
	{
		try
		{
			if (provider != null)
			{
				Provider p = Security.getProvider(provider);
				if (p == null)
					throw new AlgorithmException("Crypto provider \"" + provider + "\" is not installed.");
				return lookup.get(name, p);
			}
			for (Provider p : Security.getProviders())
			{
				try
				{
					return lookup.get(name, p);
				}
				catch (NoSuchAlgorithmException | NoSuchPaddingException x)
				{
				}
			}
			synchronized (CryptoProvider.class)
			{
				if (bouncyCastle == null)
					bouncyCastle = new org.bouncycastle.jce.provider.BouncyCastleProvider();
			}
			return lookup.get(name, bouncyCastle);
		}
		catch (GeneralSecurityException x)
		{
			throw new AlgorithmException("Algorithm \"" + name + "\" is not available: " + CryptoException.messageOf(x));
		}
	}
}
