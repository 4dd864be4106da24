/*
 * Holds raw key bytes together with EdDSA algorithm parameters as a KeySpec, keeping both
 * references as passed.
 */
package RenvaNo;

import java.security.spec.KeySpec;

class KeySpecHolder implements KeySpec {
    private EdDsaAlgorithmSpec algorithmParams;
    private byte[] keyBytes;

    public KeySpecHolder(byte[] keyBytes, EdDsaAlgorithmSpec algorithmParams) {
        this.algorithmParams = algorithmParams;
        this.keyBytes = keyBytes;
    }
}
