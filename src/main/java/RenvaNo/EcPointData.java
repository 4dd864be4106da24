package RenvaNo;

import java.util.Arrays;

// A point of a NIST curve (P-256, P-384, P-521, by name or OID), encoded as in SEC 1.
class EcPointData
{
	private static final String[] OIDS = { "1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35" };

	byte[] x;
	byte[] y;
	private int type = -1;

	void setCurve(String curve)
	{
		type = Arrays.asList(OIDS).indexOf(curve);
		if (type < 0)
			type = Arrays.asList(KeyInfo.CURVES).indexOf(curve);
		if (type < 0 || type >= OIDS.length)
			throw new CryptoException(121, "Unsupported curve: " + curve);
	}

	int getFieldLength()
	{
		return KeyInfo.keySizeOf(type);
	}

	// the big-endian number right-aligned in length bytes (a sign byte dropped)
	static byte[] fitLength(byte[] value, int length)
	{
		byte[] r = new byte[length];
		int n = Math.min(value.length, length);
		System.arraycopy(value, value.length - n, r, length - n, n);
		return r;
	}

	// 04||X||Y, or 02/03||X when compressed
	byte[] encode(boolean compressed)
	{
		if (compressed)
			return ByteCodec.concat(new byte[] { (byte) (2 + (y[y.length - 1] & 1)) }, x);
		return ByteCodec.concat(ByteCodec.concat(new byte[] { 4 }, x), y);
	}
}
