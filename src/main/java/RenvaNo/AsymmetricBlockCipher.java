package RenvaNo;

// Asymmetric block cipher (ElGamal): encrypts a block into a pair of numbers; keySize in bits, within keySizes.
public abstract class AsymmetricBlockCipher
{
	protected KeySizeRange[] keySizes;
	protected int keySize;

	public abstract void init(ElGamalParameters parameters) throws AlgorithmException;

	public abstract byte[][] encrypt(byte[] data) throws AlgorithmException;

	public abstract byte[] decrypt(byte[][] data) throws AlgorithmException;
}
