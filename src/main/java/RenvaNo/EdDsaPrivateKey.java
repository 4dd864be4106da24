/*
 * Holds EdDSA private and public key bytes with their algorithm parameters, and encodes them
 * through PrivateKeyInfoBuilder.
 */
package RenvaNo;

import java.security.PrivateKey;

/**
 * EdDsa private key
 */
class EdDsaPrivateKey implements PrivateKey {

    private byte[] keyData;

    private byte[] publicData;

    private String algorithmName;

    private EdDsaAlgorithmSpec parameters;

    public EdDsaPrivateKey(byte[] keyData, byte[] publicData, String algorithm, EdDsaAlgorithmSpec parameters) {
        this.parameters = parameters;
        this.keyData = keyData;
        this.publicData = publicData;
        this.algorithmName = algorithm;
    }

    /**
     * Counts eight bits per key byte, so 32 bytes report 256; null key data reports 0.
     */
    public int bitLength() {
        return keyData == null ? 0 : keyData.length * 8;
    }

    @Override
    public byte[] getEncoded() {
        PrivateKeyInfoBuilder info = new PrivateKeyInfoBuilder();
        // The identifier comes from parameters, not the algorithmName field, so parameters must be
        // non-null here.
        info.algorithm = AlgorithmIdentifiers.forName( parameters.getAlgorithm() );
        info.privateKey = keyData;
        info.publicKey = publicData;
        return info.encode();
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public EdDsaAlgorithmSpec getParameters() {
        return parameters;
    }

    @Override
    public String getAlgorithm() {
        // Returns EdDSA whatever algorithm name was given to the constructor.
        return "EdDSA";
    }

    @Override
    public String getFormat() {
        return "";
    }
}
