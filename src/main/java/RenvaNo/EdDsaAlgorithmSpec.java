/*
 * Parameter spec holding an EdDSA algorithm code; the constructor rejects any code other than 3 to
 * 6 with CryptoException 280, so getAlgorithm returns only those.
 */
package RenvaNo;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

class EdDsaAlgorithmSpec implements Serializable, AlgorithmParameterSpec {
    private int algorithm;

    public EdDsaAlgorithmSpec(int algorithm) throws CryptoException {
        if (algorithm != 3 &&
    		algorithm != 4 &&
			algorithm != 5 &&
			algorithm != 6)
        	throw new CryptoException(280, "Invalid EdDSA algorithm.");

        this.algorithm = algorithm;
    }
	
	public int getAlgorithm() {
		return this.algorithm;
	}
}
