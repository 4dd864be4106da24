package RenvaNo;

import java.io.InputStream;

// FileStreams under another name
public class FileAccess extends FileStreams {
	public static InputStream openStream(RequestContext context, String path, int mode) throws ServiceException {
		return open(context, path, mode);
	}
}
