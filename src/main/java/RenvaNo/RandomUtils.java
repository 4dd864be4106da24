package RenvaNo;

import java.security.SecureRandom;

// Random bytes for paddings and exponents.
class RandomUtils
{
	private static final SecureRandom RANDOM = new SecureRandom();

	static void fillRandom(byte[] data, int offset, int length)
	{
		byte[] r = new byte[length];
		RANDOM.nextBytes(r);
		System.arraycopy(r, 0, data, offset, length);
	}

	// a random number below 2^bits, as big-endian bytes
	static byte[] randomBytes(int bits)
	{
		byte[] r = new byte[(bits + 7) / 8];
		RANDOM.nextBytes(r);
		if (bits % 8 != 0)
			r[0] &= (1 << bits % 8) - 1;
		return r;
	}
}
