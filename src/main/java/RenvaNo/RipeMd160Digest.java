package RenvaNo;

/**
 * <p>RIPEMD-160 message digest. </p>
 **/
public class RipeMd160Digest extends MessageDigestBase {

	/**
	 * Creates RipeMd160Digest object. 
	 * @throws AlgorithmException 
	 */ 
	public RipeMd160Digest() throws AlgorithmException {
		// Same as passing a null context to the other constructor. The base class always gets the
		// name "RIPEMD160".
		this(null);
	}

	/**
	 * Creates RipeMd160Digest object. 
	 */ 
	public RipeMd160Digest(byte[] context) throws AlgorithmException {
		super("RIPEMD160", context);
	}
}
