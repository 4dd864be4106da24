package RenvaNo;

import java.util.List;

// A result read as pages fetched in the background: advance waits for the next page (getContext).
public interface ContextProvider {
	void close() throws Exception;

	ResultPage getContext() throws ServiceException;

	boolean advance() throws Exception;

	// the token of the page being read
	String getSource() throws Exception;

	List<PropertyBag> getRows() throws Exception;

	List<PropertyBag> getFields() throws Exception;

	SchemaContext getMetadata() throws Exception;

	Exception getError();
}
