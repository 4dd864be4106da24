package RenvaNo;

import java.util.Arrays;

// PKCS#8 PrivateKeyInfo (RFC 5958 OneAsymmetricKey, RFC 8410) DER of a raw private key, with its public key when given.
class PrivateKeyInfoBuilder
{
	String algorithm;
	byte[] privateKey;
	byte[] publicKey;

	byte[] encode()
	{
		return tlv(0x30, tlv(2, new byte[] { (byte) (publicKey == null ? 0 : 1) }), tlv(0x30, tlv(6, oid(algorithm))),
			tlv(4, tlv(4, privateKey)), publicKey == null ? new byte[0] : tlv(0x81, new byte[1], publicKey));
	}

	// DER tag, length and the parts as value
	static byte[] tlv(int tag, byte[]... parts)
	{
		ByteList value = new ByteList();
		for (byte[] part : parts)
			value.append(part);
		int n = value.size();
		ByteList out = new ByteList();
		out.write(tag);
		if (n > 255)
			out.write(new byte[] { (byte) 0x82, (byte) (n >> 8) });
		else if (n > 127)
			out.write(0x81);
		out.write(n);
		out.append(value.getBytes());
		return out.getBytes();
	}

	// the DER content of a dotted object identifier
	static byte[] oid(String dotted)
	{
		long[] arcs = Arrays.stream(dotted.split("\\.")).mapToLong(Long::parseLong).toArray();
		arcs[1] += 40 * arcs[0];
		ByteList out = new ByteList();
		for (int i = 1; i < arcs.length; i++)
		{
			for (int shift = (63 - Long.numberOfLeadingZeros(arcs[i] | 1)) / 7 * 7; shift > 0; shift -= 7)
				out.write((int) (arcs[i] >> shift) & 0x7f | 0x80);
			out.write((int) arcs[i] & 0x7f);
		}
		return out.getBytes();
	}
}
