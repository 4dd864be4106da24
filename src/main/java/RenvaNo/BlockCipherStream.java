package RenvaNo;

import java.util.Arrays;

// Block cipher in CFB mode (segment bytes fed back) over a part of a file: the data handed in starts at file position
// filePos; the cipher covers the bytes from startPos on, readRestrict of them (0: all). processBlock enciphers buffer
// in place. With usePadding the plain text is padded to whole blocks (PKCS#7); trimPadding removes that after decrypting.
abstract class BlockCipherStream
{
	protected byte[] buffer;
	protected boolean usePadding;
	protected boolean trimPadding;
	private final byte[] iv;
	private final int segment;
	private final int filePos;
	private final int startPos;
	private final int readRestrict;

	protected BlockCipherStream(byte[] iv, int blockSize, int segment, int filePos, int startPos, int readRestrict)
	{
		this.iv = Arrays.copyOf(iv, blockSize);
		this.buffer = new byte[blockSize];
		this.segment = segment;
		this.filePos = filePos;
		this.startPos = startPos;
		this.readRestrict = readRestrict;
	}

	protected abstract void processBlock() throws Exception;

	public byte[] encrypt(byte[] data) throws Exception
	{
		byte[] plain = part(data);
		if (usePadding)
		{
			int pad = buffer.length - plain.length % buffer.length;
			plain = Arrays.copyOf(plain, plain.length + pad);
			Arrays.fill(plain, plain.length - pad, plain.length, (byte) pad);
		}
		return cfb(plain, false);
	}

	public byte[] decrypt(byte[] data) throws Exception
	{
		byte[] plain = cfb(part(data), true);
		if (trimPadding && plain.length > 0)
		{
			int pad = plain[plain.length - 1] & 0xff;
			if (pad < 1 || pad > buffer.length || pad > plain.length)
				throw new CryptoException(108, "Invalid padding.");
			plain = Arrays.copyOf(plain, plain.length - pad);
		}
		return plain;
	}

	private byte[] part(byte[] data)
	{
		int from = Math.min(data.length, Math.max(0, startPos - filePos));
		int to = readRestrict > 0 ? Math.min(data.length, from + readRestrict) : data.length;
		return Arrays.copyOfRange(data, from, to);
	}

	private byte[] cfb(byte[] in, boolean decrypt) throws Exception
	{
		byte[] out = new byte[in.length];
		byte[] register = iv.clone();
		for (int i = 0; i < in.length; i += segment)
		{
			System.arraycopy(register, 0, buffer, 0, register.length);
			processBlock();
			int n = Math.min(segment, in.length - i);
			for (int j = 0; j < n; j++)
				out[i + j] = (byte) (in[i + j] ^ buffer[j]);
			System.arraycopy(register, n, register, 0, register.length - n);
			System.arraycopy(decrypt ? in : out, i, register, register.length - n, n);
		}
		return out;
	}
}
