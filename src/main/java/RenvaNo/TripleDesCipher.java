package RenvaNo;

// 3DES (DESede) component.
public class TripleDesCipher extends BlockCipher
{
	public TripleDesCipher(Object task, Object envinfo)
	{
		super("3des");
	}
}
