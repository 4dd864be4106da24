/*
 * Builds crypto objects only for an allowed set of algorithm names. The constructor fills five
 * lists of lowercase names. Each create method lowercases the requested name, checks it against
 * its list or fixed names, and either builds an implementation bound to the BCFIPS provider name
 * or throws AlgorithmException. Lookups ignore case, so SHA-256 and sha-256 both match.
 */
package RenvaNo;

import java.util.List;
import java.util.Vector;

class FipsCryptoProvider extends CryptoProvider
{

	public FipsCryptoProvider()
	{
		asymmetricAlgorithms = new Vector();
		hashAlgorithms = new Vector();
		keyedHashAlgorithms = new Vector();
		randomAlgorithms = new Vector();
		symmetricAlgorithms = new Vector();
		asymmetricAlgorithms.add("dsa");
		asymmetricAlgorithms.add("ecdsa");
		asymmetricAlgorithms.add("rsa");
		// Hash names are listed with and without a hyphen, so either spelling is accepted; md5 and
		// md2 are not listed.
		hashAlgorithms.add("sha1");
		hashAlgorithms.add("sha224");
		hashAlgorithms.add("sha-224");
		hashAlgorithms.add("sha256");
		hashAlgorithms.add("sha-256");
		hashAlgorithms.add("sha384");
		hashAlgorithms.add("sha-384");
		hashAlgorithms.add("sha512");
		hashAlgorithms.add("sha-512");
		keyedHashAlgorithms.add("hmacsha1");
		keyedHashAlgorithms.add("hmacsha224");
		keyedHashAlgorithms.add("hmacsha256");
		keyedHashAlgorithms.add("hmacsha384");
		keyedHashAlgorithms.add("hmacsha512");
		randomAlgorithms.add("default");
		randomAlgorithms.add("nonceandiv");
		symmetricAlgorithms.add("aes");
		symmetricAlgorithms.add("aes-gcm");
	}

	@Override
	public String getName()
	{
		return "Example Corp FIPS-Compliant Crypto Provider";
	}

	@Override
	public List getSupportedAlgorithms()
	{
		return asymmetricAlgorithms;
	}

	@Override
	public AsymmetricAlgorithm createAsymmetricAlgorithm(String algorithm)
		throws AlgorithmException
	{
		// toLowerCase follows the default locale, and a null name throws NullPointerException
		// here.
		String alg = algorithm.toLowerCase();
		// ecdh is accepted besides the listed names, and every accepted name, dsa and rsa
		// included, builds an EcAlgorithm.
		if(asymmetricAlgorithms.contains(alg) || alg.equals("ecdh"))
			return new EcAlgorithm(alg, "BCFIPS");
		else
			throw new AlgorithmException((new StringBuilder()).append("Could not create asymmetric algorithm: \"").append(algorithm).append("\" not supported.").toString());
	}

	@Override
	public BufferedTransform createHashAlgorithm(String algorithm)
		throws AlgorithmException
	{
		String alg = algorithm.toLowerCase();
		if(hashAlgorithms.contains(alg))
			return new DigestAlgorithm(alg, "BCFIPS");
		// md5 and md2 get a message naming FIPS compliance mode, while other unknown names get a
		// generic one; both paths throw.
		if(alg.equals("md5") || alg.equals("md2"))
			throw new AlgorithmException((new StringBuilder()).append("Hash algorithm \"").append(algorithm).append("\" is not supported in FIPS compliance mode.").toString());
		else
			throw new AlgorithmException((new StringBuilder()).append("Could not create hash algorithm: \"").append(algorithm).append("\" not supported.").toString());
	}

	@Override
	public KeyedHash createKeyedHashAlgorithm(String algorithm)
		throws AlgorithmException
	{
		String alg = algorithm.toLowerCase();
		if(keyedHashAlgorithms.contains(alg))
			return new MacAlgorithm(alg, "BCFIPS");
		throw new AlgorithmException((new StringBuilder()).append("Could not create keyed hash algorithm: \"").append(algorithm).append("\" not supported.").toString());
	}

	@Override
	public RandomSource createRandomGenerator(String algorithm)
		throws AlgorithmException
	{
		// Only the name rng is accepted, ignoring case.
		if(algorithm.toLowerCase().equals("rng"))
			return new RngGenerator(false, "BCFIPS", null);
		else
			throw new AlgorithmException((new StringBuilder()).append("Could not create random number generator: \"").append(algorithm).append("\" not supported.").toString());
	}

	@Override
	public SymmetricAlgorithm createSymmetricAlgorithm(String algorithm)
		throws AlgorithmException
	{
		String alg = algorithm.toLowerCase();
		// && binds tighter than ||, so aes always passes, while 3des and tripledes pass only when
		// BaseCrypto.tripleDesEnabled is set.
		if(alg.equals("aes") || (alg.equals("3des") || alg.equals("tripledes")) && BaseCrypto.tripleDesEnabled)
			return new BlockCipher(alg, "BCFIPS");
		// aes-gcm, aesgcm and aes-ccm all build AesGcmCipher, which is passed the lowercased name.
		if(alg.equals("aes-gcm") || alg.equals("aesgcm") || alg.equals("aes-ccm"))
			return new AesGcmCipher(alg, "BCFIPS");
		else
			throw new AlgorithmException((new StringBuilder()).append("Could not create symmetric algorithm: \"").append(algorithm).append("\" not supported.").toString());
	}

	/**
	 * Every entry is lowercase, because each lookup lowercases its input first.
	 */
	private List asymmetricAlgorithms;
	private List hashAlgorithms;
	private List keyedHashAlgorithms;
	private List randomAlgorithms;
	private List symmetricAlgorithms;
}
