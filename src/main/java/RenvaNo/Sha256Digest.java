/*
 * Creates a DigestBase for the name "SHA256" with optional initial data; the no-argument
 * constructor passes null.
 */
package RenvaNo;

public class Sha256Digest extends DigestBase {
    public Sha256Digest()
            throws AlgorithmException {
        this(null);
    }

    public Sha256Digest(byte data[]) throws AlgorithmException {
        super("SHA256", data);
    }
}
