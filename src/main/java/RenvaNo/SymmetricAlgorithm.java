package RenvaNo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// JCA symmetric cipher: algorithm, mode, key and IV; one-shot encrypt/decrypt, streaming decryption
// (update, process) and the BlockTransform calls. ECB and CBC pad (PKCS#5), the other modes do not.
public abstract class SymmetricAlgorithm implements BlockTransform
{
	// the modes of setMode and setAuthMode, by number
	static final String[] MODES = { "ECB", "CFB", "OFB", "CTR", "CBC", "CTS", "GCM" };

	protected String algorithm;
	protected String provider;
	protected String mode = "CBC";
	protected int tagBits = 128;
	protected int keyBits;
	protected byte[] key;
	protected byte[] iv;
	protected Cipher cipher;
	private boolean decrypting;
	private InputStream input;
	private OutputStream output;

	protected SymmetricAlgorithm(String name, String provider)
	{
		String n = name.toLowerCase();
		algorithm = n.startsWith("aes") ? "AES" : n.equals("3des") || n.equals("tripledes") ? "DESede" : name.toUpperCase();
		this.provider = provider;
	}

	public void setMode(int mode)
	{
		this.mode = MODES[mode];
		cipher = null;
	}

	// the key size in bits that setKey requires; 0 takes any
	public void setKeySize(int bits)
	{
		keyBits = bits;
	}

	public void setTagSize(int bits)
	{
		tagBits = bits;
	}

	public void setKey(byte[] key)
	{
		if (keyBits > 0 && key.length * 8 != keyBits)
			throw new CryptoException(107, "Invalid key size: " + key.length * 8 + " bits, expected " + keyBits + ".");
		this.key = key;
		cipher = null;
	}

	public void setIv(byte[] iv)
	{
		this.iv = iv;
		cipher = null;
	}

	public void setInputStream(InputStream input)
	{
		this.input = input;
	}

	public void setOutputStream(OutputStream output)
	{
		this.output = output;
	}

	// starts the cipher with the key and IV
	public void init(boolean encrypt)
	{
		cipher = null;
		String padding = mode.equals("ECB") || mode.equals("CBC") ? "PKCS5Padding" : "NoPadding";
		try
		{
			Cipher c = CryptoProvider.instance(algorithm + "/" + mode + "/" + padding, provider, Cipher::getInstance);
			AlgorithmParameterSpec spec = mode.equals("ECB") ? null
				: mode.equals("GCM") || mode.equals("CCM") ? new GCMParameterSpec(tagBits, iv) : new IvParameterSpec(iv);
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm), spec);
			cipher = c;
			decrypting = !encrypt;
		}
		catch (AlgorithmException | GeneralSecurityException | IllegalArgumentException x)
		{
			throw new CryptoException(x, 107, "Cannot start " + algorithm + "/" + mode + ": " + CryptoException.messageOf(x));
		}
	}

	public byte[] encrypt(byte[] data)
	{
		init(true);
		return run(data, true);
	}

	public byte[] decrypt(byte[] data)
	{
		init(false);
		return run(data, true);
	}

	// decrypts the next part of the data; the last part completes it (padding, authentication tag)
	public byte[] update(byte[] data, boolean isLast)
	{
		if (cipher == null || !decrypting)
			init(false);
		return run(data, isLast);
	}

	private byte[] run(byte[] data, boolean last)
	{
		try
		{
			byte[] out = last ? cipher.doFinal(data) : cipher.update(data);
			return out == null ? new byte[0] : out;
		}
		catch (GeneralSecurityException x)
		{
			throw new CryptoException(x, 108, algorithm + " decryption failed: " + CryptoException.messageOf(x));
		}
	}

	// decrypts the input stream into the output stream
	public void process() throws IOException
	{
		byte[] buffer = new byte[8192];
		for (int n; (n = input.read(buffer)) > 0;)
			output.write(update(Arrays.copyOf(buffer, n), false));
		output.write(update(new byte[0], true));
	}

	@Override
	public boolean isReady()
	{
		return cipher != null;
	}

	@Override
	public int getBlockSize()
	{
		return algorithm.equals("AES") ? 16 : 8;
	}

	@Override
	public int getOutputSize()
	{
		return cipher == null ? 0 : cipher.getOutputSize(0);
	}

	@Override
	public int processBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws Exception
	{
		return cipher.update(in, inOff, inLen, out, outOff);
	}

	@Override
	public byte[] doFinal(byte[] in, int inOffset, int inLength) throws Exception
	{
		return cipher.doFinal(in, inOffset, inLength);
	}
}
