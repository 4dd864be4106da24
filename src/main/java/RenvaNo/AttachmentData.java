package RenvaNo;

import java.io.IOException;
import java.io.InputStream;

// The bytes of an attachment to upload.
public class AttachmentData {
	private byte[] data = new byte[0];

	public void load(InputStream in) throws ServiceException {
		try {
			data = in.readAllBytes();
		} catch (IOException e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return data.length;
	}
}
