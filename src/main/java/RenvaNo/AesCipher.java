package RenvaNo;

// AES component: CBC, or GCM when set.
public class AesCipher extends BlockCipher
{
	public AesCipher(Object task, Object envinfo)
	{
		super("aes");
	}

	public void setGcm(boolean gcm)
	{
		mode = gcm ? "GCM" : "CBC";
		cipher = null;
	}

	// the mode (by number, see setMode) of authenticated encryption
	public void setAuthMode(int mode)
	{
		setMode(mode);
	}
}
