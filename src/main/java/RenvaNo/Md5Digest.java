/*
 * MD5 hash algorithm; the no-argument constructor passes null data to the base.
 */
package RenvaNo;

public class Md5Digest extends HashAlgorithm
{
	public Md5Digest() throws AlgorithmException
	{
		this(null);
	}

	public Md5Digest(byte[] data) throws AlgorithmException
	{
		super("MD5", data);
	}
}
