/*
 * Maps algorithm names to the crypto implementation classes, throwing AlgorithmException for any
 * name it does not accept. Most factories lowercase the name and check it against the base class's
 * name list before constructing. The asymmetric factory is the exception: it compares the name
 * exactly as given.
 */
package RenvaNo;

/**
 * {CM}PRIVATE_START{CM} UserCrypto provider that provides software implementation to Java users. {CM}PRIVATE_END{CM}
 */
class JavaCryptoProvider extends CryptoProviderBase {
	/**
	 * {CM}PRIVATE_START{CM} Initializes a new instance of the JavaCryptoProvider class. {CM}PRIVATE_END{CM}
	 */
	public JavaCryptoProvider() {
	}

	@Override
	public String getProviderName() {
		return "/n software Java Platform Crypto Provider";
	}

	@Override
	public AsymmetricAlgorithm createAsymmetricAlgorithm(String name) throws AlgorithmException {
		// ecdh and ecdsa are accepted even when the name list lacks them, and every accepted name
		// yields an EcAlgorithm.
		if (getAsymmetricNames().contains(name) || name.equals("ecdh") || name.equals("ecdsa")) { return new EcAlgorithm(name); }

		throw new AlgorithmException("Could not create asymmetric algorithm: \"" + name + "\" not supported.");
	}

	@Override
	public BufferedTransform createHashAlgorithm(String name) throws AlgorithmException {
		String nm = name.toLowerCase();

		// For example, "SHA256" becomes "sha256", passes the list check, and reaches
		// DigestAlgorithm as "sha-256"; other listed names pass through unchanged.
		if (getHashNames().contains(nm)) {
			// Convert shaX names to sha-X
			if ("sha224".equals(nm)) {
				nm = "sha-224";
			} else if ("sha256".equals(nm)) {
				nm = "sha-256";
			} else if ("sha384".equals(nm)) {
				nm = "sha-384";
			} else if ("sha512".equals(nm)) {
				nm = "sha-512";
			}

			return new DigestAlgorithm(nm);
		}

		throw new AlgorithmException("Could not create hash algorithm: \"" + name + "\" not supported.");
	}

	@Override
	public KeyedHash createKeyedHashAlgorithm(String name) throws AlgorithmException {
		String nm = name.toLowerCase();

		if (getKeyedHashNames().contains(nm)) { return new MacAlgorithm(nm); }

		throw new AlgorithmException("Could not create keyed hash algorithm: \"" + name + "\" not supported.");
	}

	@Override
	public RandomSource createRandomGenerator(String name) throws AlgorithmException {
		String nm = name.toLowerCase();

		if (nm.equals("rng")) { return new RngGenerator(); }

		throw new AlgorithmException("Could not create random number generator: \"" + name + "\" not supported.");
	}

	@Override
	public SymmetricAlgorithm createSymmetricAlgorithm(String name) throws AlgorithmException {
		String nm = name.toLowerCase();

		// Both GCM spellings are handled before the list check, so they never reach BlockCipher
		// even if listed.
		if (nm.equals("aes-gcm") || nm.equals("aesgcm")) {
			return new AesGcmCipher(nm);
		} else if (getSymmetricNames().contains(nm)) {
			return new BlockCipher(nm);
		}

		throw new AlgorithmException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
	}
}
