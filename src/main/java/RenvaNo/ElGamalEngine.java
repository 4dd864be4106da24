/*
 * Encrypts and decrypts with ElGamal over big integers. init loads the prime, generator and keys
 * from byte arrays. encrypt pads the message into a block the size of the prime and returns the
 * two cipher values, and decrypt reverses that and strips the padding. init must run before either
 * call, and both use the keys it stores.
 */
package RenvaNo;

import java.math.BigInteger;

public class ElGamalEngine extends AsymmetricBlockCipher {

    private BigInteger prime = null;
    private BigInteger generator = null;
    private BigInteger publicKey = null;
    private BigInteger privateKey = null;

    public ElGamalEngine() {
        // Allowed sizes run from 512 to 4096 bits in 64-bit steps; init replaces the default 1024
        // with the prime's bit length.
        keySizes = new KeySizeRange[]{new KeySizeRange(512, 4096, 64)};
        keySize = 1024;
    }

    @Override
    public byte[] decrypt(byte[][] encryptedData) throws AlgorithmException {
        return decryptBlock(encryptedData);
    }

    @Override
    public byte[][] encrypt(byte[] data) throws AlgorithmException {
        return encryptBlock(data);
    }

    @Override
    public void init(ElGamalParameters parameters) throws AlgorithmException {
        BigInteger p = null;
        // The prime, generator and public key are required, and a prime whose low 32 bits are zero
        // is rejected. The private key is optional, but decryptBlock needs it.
        if ((parameters.prime == null)
                || ((p = new BigInteger(1, parameters.prime)).intValue() == 0)
                || (parameters.generator == null)
                || (parameters.publicKey == null))
        {
            throw new AlgorithmException("Specified ElGamal parameters are invalid.");
        }
        keySize = p.bitLength();
        prime = p;
        generator = new BigInteger(1, parameters.generator);
        if (parameters.publicKey != null) {
            publicKey = new BigInteger(1, parameters.publicKey);
        }
        if (parameters.privateKey != null) {
            privateKey = new BigInteger(1, parameters.privateKey);
        }
    }

    private byte[] decryptBlock(byte[][] rgb) throws AlgorithmException {
        if (rgb == null) {
            throw new NullArgumentException("rgb");
        }
        if (rgb.length != 2) {
            throw new AlgorithmException("Invalid ElGamal data.");
        }
        if (generator == null) {
            throw new AlgorithmException("ElGamal parameters not set.");
        }
        if (privateKey == null) {
            throw new AlgorithmException("Cannot decrypt without a private key.");
        }
        // n is the prime's length in bytes, e.g. 128 for a 1024-bit prime.
        int n = (prime.bitLength() + 7) / 8;
        BigInteger exponent = new BigInteger(1, rgb[0]);
        BigInteger secret = new BigInteger(1, rgb[1]);
        // Raising the first value to p-1-x gives the inverse of its x-th power mod p, and
        // multiplying that by the second value recovers the padded block.
        BigInteger bigInt = exponent.modPow(prime.subtract(BigInteger.ONE).subtract(privateKey), prime);
        byte[] arr = bigInt.multiply(secret).mod(prime).toByteArray();
        if (arr.length > n) {
            throw new AlgorithmException("Invalid cipher text length.");
        }
        int num2 = 1;
        // toByteArray drops the block's leading zero byte, so a valid block starts with 2 at index
        // 0 and the delimiter search begins at index 1.
        if (arr[0] > 2) {
            throw new AlgorithmException("Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.");
        }
        for (; num2 < arr.length; num2++) {
            if (arr[num2] == 0) {    // found delimiter
                break;
            }
        }
        // num2 is the delimiter's index, so a value below 9 means fewer than 8 padding bytes.
        if (num2 < 9) {
            throw new AlgorithmException("Inadequate amount of padding in encrypted message.");
        }
        if (num2 == arr.length) {
            throw new AlgorithmException("No delimiter between padding and encrypted data found.");
        }
        byte[] dst = new byte[(arr.length - num2) - 1];
        System.arraycopy(arr, num2 + 1, dst, 0, dst.length);
        return dst;
    }

    public byte[][] encryptBlock(byte[] rgb) throws AlgorithmException {
        if (rgb == null) {
            throw new NullArgumentException("rgb");
        }
        if (generator == null) {
            throw new AlgorithmException("ElGamal parameters not set.");
        }
        int n = (prime.bitLength() + 7) / 8;
        // The 11 reserved bytes are the leading 0 and 2, at least 8 padding bytes and the zero
        // delimiter; e.g. n = 128 allows 117 message bytes.
        if (rgb.length > (n - 11)) {
            throw new AlgorithmException("Message too long.");
        }
        int num5 = 1;
        byte[] data = new byte[n];
        data[num5++] = 2;
        // Padding fills indexes 2 to n-len-2 and is forced nonzero below, so the first zero after
        // index 1 is the delimiter at n-len-1, which decryptBlock searches for.
        int num2 = (n - rgb.length) - 3;
        RandomUtils.fillRandom(data, num5, num2);
        for (int i = num5; i < ((n - rgb.length) - 1); i++) {
            if (data[i] == 0) {
                data[i] = 1;
            }
        }
        System.arraycopy(rgb, 0, data, n - rgb.length, rgb.length);
        byte[] buffer2 = data;
        BigInteger value = new BigInteger(1, buffer2);
        BigInteger exponent = new BigInteger(1, RandomUtils.randomBytes(keySize - 1));
        if (exponent.compareTo(prime.subtract(BigInteger.ONE)) > 0) {
            exponent = new BigInteger(1, RandomUtils.randomBytes(keySize - 1));
        }
        // Returns g^k mod p and m*y^k mod p; toByteArray may add a sign byte, which decryptBlock
        // ignores by reading both values as unsigned.
        return new byte[][]{
            generator.modPow(exponent, prime).toByteArray(),
            value.multiply(publicKey.modPow(exponent, prime)).mod(prime).toByteArray()
        };
    }


}
