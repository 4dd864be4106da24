/*
 * Value holder for a file or folder entry: name, title, URL, path, etag, parent and an attribute
 * bit field. The flag and permission-string methods are all derived from that bit field. copy and
 * clone build a new instance that shares the same parent reference.
 */
package RenvaNo;

public class FileInfo
{
	private String				name		= "";
	private String				title		= "";
	private String				url			= "";
	private String				path		= "";
	private String				etag		= "";

	/**
	 * The default 0xffff sets every bit tested below, so a default-constructed entry reports
	 * folder, writable, readable, executable and hidden all true.
	 */
	private int					attributes	= 0xffff;

	private FolderEntry		parent		= null;

	public FileInfo()
	{
	}

	public FileInfo(String name, String title, String url, String path, int attributes)
	{
		this.name = name;
		this.title = title;
		this.url = url;
		this.path = path;
		this.attributes = attributes;
		this.etag = "";
	}

	public String getName()
	{
		return name;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	public String getPath()
	{
		// A null or empty path is reported as "/".
		if (StringUtils.isNullOrEmpty(path))
			return "/";
		return path;
	}

	public String getEtag()
	{
		return etag;
	}

	public String getDisplayName()
	{
		return name;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setEtag(String etag)
	{
		this.etag = etag;
	}

	public FileInfo copy()
	{
		FileInfo obj = new FileInfo(name, title, url, path, attributes);
		obj.etag = etag;
		obj.parent = parent;
		return obj;
	}

	public boolean isFolder()
	{
		// Bit layout: 1 is folder, 2 is writable, 0x100 is readable, 0x200 is executable and 0x400
		// is hidden.
		return (attributes & 1) == 1;
	}

	public boolean isWritable()
	{
		return (attributes & 2) == 2;
	}

	public boolean isReadable()
	{
		return (attributes & 0x100) == 256;
	}

	public boolean isExecutable()
	{
		return (attributes & 0x200) == 512;
	}

	public boolean isHidden()
	{
		return (attributes & 0x400) == 1024;
	}

	public String getFilePermissions()
	{
		// For example, attributes 0x400 gives "-rw-r--r--", while attributes 2 alone gives
		// "-r--r--r--", because the writable bit is not tested here.
		if (isReadable() || isHidden() || isExecutable())
			return "-rw-r--r--";
		return "-r--r--r--";
	}

	public String getFolderPermissions()
	{
		// For example, attributes 0x100 gives "dr-xr-xr-x", and attributes 1 gives "drwxr-xr-x".
		if (isFolder() || isWritable())
			return "drwxr-xr-x";
		return "dr-xr-xr-x";
	}

	public void setParent(FolderEntry p)
	{
		parent = p;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
