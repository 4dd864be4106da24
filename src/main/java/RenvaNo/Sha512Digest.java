package RenvaNo;

/**
 * Implements the SHA-512 cryptographic hash algorithm.
 */
public class Sha512Digest extends DigestBase
{
    /**
     * Creates a new Sha512Digest instance.
     * @throws AlgorithmException if an error occurs
     */
    public Sha512Digest() throws AlgorithmException
    {
        // The no-argument form passes a null provider to the constructor below.
        this(null);
    }

    /**
     * Creates a new Sha512Digest instance.
     *
     * @param provider  the provider, or <code>null</code>
     * @throws AlgorithmException if an error occurs
     */
    public Sha512Digest(byte[] provider) throws AlgorithmException
    {
        // The algorithm name is fixed; only the provider varies.
        super("SHA512", provider);
    }
}
