package RenvaNo;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Content cipher of encryption type 0x03030303: AES-CBC with a zero IV, chained over the whole content.
class PrimaryContentCipher implements ContentCipher
{
	private byte[] key;
	private Cipher cipher;

	public void setKey(byte[] key)
	{
		this.key = key;
	}

	public void reset()
	{
		cipher = null;
	}

	public int process(byte[] data, int length, boolean encrypt)
	{
		int n = (length + 15) / 16 * 16;
		if (n != length)
			return n;
		try
		{
			if (cipher == null)
			{
				cipher = Cipher.getInstance("AES/CBC/NoPadding");
				cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			}
			cipher.update(data, 0, n, data, 0);
		}
		catch (GeneralSecurityException | IllegalArgumentException x)
		{
			throw new CryptoException(x, 107, "AES content cipher: " + CryptoException.messageOf(x));
		}
		return n;
	}
}
