package RenvaNo;

// Certificate or key given to a crypto component: an X.509 certificate (type 4) or DER key data (PKCS#8, SubjectPublicKeyInfo).
public class Certificate
{
	private final int type;
	private final byte[] encoded;

	public Certificate(int type, byte[] encoded)
	{
		this.type = type;
		this.encoded = encoded;
	}

	public int getType()
	{
		return type;
	}

	public byte[] getEncoded()
	{
		return encoded;
	}
}
