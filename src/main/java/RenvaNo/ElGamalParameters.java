package RenvaNo;

// ElGamal key: prime p, generator g, public y = g^x mod p, private x (unsigned big-endian).
public class ElGamalParameters
{
	public byte[] prime;
	public byte[] generator;
	public byte[] publicKey;
	public byte[] privateKey;
}
