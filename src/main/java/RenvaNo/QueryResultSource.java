package RenvaNo;

import java.util.List;

// A query result read as pages: open, then fetchNext moves to the next page (getContext).
public interface QueryResultSource {
	ResultPage getContext() throws ServiceException;

	void open() throws Exception;

	boolean fetchNext() throws Exception;

	String getSql() throws Exception;

	List<PropertyBag> getTableRows() throws Exception;

	List<PropertyBag> getIndexRows() throws Exception;

	SchemaContext getStatistics() throws Exception;

	Exception getError();
}
