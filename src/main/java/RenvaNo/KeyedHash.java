package RenvaNo;

// Keyed hash (HMAC): a hash transform that needs a key first.
public abstract class KeyedHash extends BufferedTransform
{
	public abstract void setKey(byte[] key) throws AlgorithmException;
}
