package RenvaNo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

// Opens a local file a procedure reads (mode 2) or writes (other modes), relative to the connection's Location when not absolute.
public class FileStreams {
	public static InputStream open(RequestContext context, String path, int mode) throws ServiceException {
		java.io.File file = new java.io.File(path);
		if (!file.isAbsolute() && context.getObject("connection") instanceof ClientConnection) {
			String location = ((ClientConnection) context.getObject("connection")).getPath();
			if (!StringUtils.isNullOrEmpty(location))
				file = new java.io.File(location, path);
		}
		try {
			if (mode != 2)
				new FileOutputStream(file, true).close();
			return new FileInputStream(file);
		} catch (java.io.IOException e) {
			throw OperationErrorFactory.wrap(e, "Unable to open the file " + file.getPath() + ": " + e.getMessage());
		}
	}
}
