package RenvaNo;

// A writer that sends each record to the response as it is written.
public interface StreamingWriter {
	void begin(RequestParameters p) throws ServiceException;

	void writeRecord(RequestParameters p, AbstractAttributeStore record) throws ServiceException;
}
