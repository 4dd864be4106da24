package RenvaNo;

// Key store of a crypto component: one key, with or without its private part.
public class KeyRing
{
	private KeyInfo key;

	public void loadKey(KeyInfo info, boolean withPrivate)
	{
		KeyInfo k = new KeyInfo();
		k.copyFrom(info, withPrivate);
		key = k.privateKey == null && k.publicKey == null ? null : k;
	}

	public void exportKey(KeyInfo target, boolean withPrivate)
	{
		if (key != null)
			target.copyFrom(key, withPrivate);
	}

	public boolean isEmpty()
	{
		return key == null;
	}

	// no private key to sign with
	public boolean isKeyMissing()
	{
		return key == null || key.privateKey == null;
	}

	public void clear()
	{
		key = null;
	}
}
