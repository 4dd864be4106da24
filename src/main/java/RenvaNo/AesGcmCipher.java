package RenvaNo;

// AES in an authenticated mode: GCM (aes-gcm, aesgcm) or CCM (aes-ccm), with a 128-bit tag after the cipher text.
public class AesGcmCipher extends SymmetricAlgorithm
{
	public AesGcmCipher(String name)
	{
		this(name, null);
	}

	public AesGcmCipher(String name, String provider)
	{
		super("aes", provider);
		mode = name.toLowerCase().endsWith("ccm") ? "CCM" : "GCM";
	}
}
