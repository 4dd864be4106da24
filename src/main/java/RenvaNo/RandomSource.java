package RenvaNo;

// Source of random or keystream bytes.
public abstract class RandomSource
{
	public abstract void nextBytes(byte[] data);
}
