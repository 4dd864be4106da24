/*
 * Holds a file's name, its bytes and a validity flag; by default the name is empty, the content is
 * an empty array and the flag is false.
 */
package RenvaNo;

public class FileContent extends AbstractNodeFactory
{
	private String name = ""; 
	private byte[] content = new byte[0];
	private boolean valid = false;

	public FileContent()
	{
	}

	public FileContent(String name, byte[] content, boolean valid)
	{
		this.name = name;
		this.content = content;
		this.valid = valid;
	}

	public String getName()
	{
		return name;
	}
	
	public byte[] getContent()
	{
		return content;
	}
	
	public boolean isValid()
	{
		return valid;
	}

	public void setContent(byte[] p_aContent)
	{
		// Stores the result of ByteCodec.convert, not the array passed in; the constructor stores
		// its array as given.
		content = ByteCodec.convert(p_aContent);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
