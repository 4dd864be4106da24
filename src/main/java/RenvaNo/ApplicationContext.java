package RenvaNo;

import java.io.File;
import java.io.IOException;

// Process-wide context: where temporary files go.
class ApplicationContext {
	private static final ApplicationContext instance = new ApplicationContext();

	public static ApplicationContext getInstance() {
		return instance;
	}

	// a new empty file in the temp directory
	public File newTempFile() throws CodecException {
		try {
			return File.createTempFile("tmp", null, new File(PathUtils.getTempDir()));
		} catch (IOException ex) {
			throw new CodecException(ex);
		}
	}
}
