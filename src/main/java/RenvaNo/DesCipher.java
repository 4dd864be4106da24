package RenvaNo;

// DES component.
public class DesCipher extends BlockCipher
{
	public DesCipher(Object task, Object envinfo)
	{
		super("des");
	}
}
