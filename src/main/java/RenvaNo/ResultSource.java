package RenvaNo;

import java.util.List;

// A source of result rows read page by page (a page provider or the PagingDataProvider over two of them).
public interface ResultSource {
	List<PropertyBag> getRows() throws Exception;

	// the rows marked @isschema that describe the columns of the result
	List<PropertyBag> getSchemaRows() throws Exception;

	// the parameters/columns of a procedure call (implementors override one of the two names)
	default SchemaContext getProcedureParams() throws Exception {
		return getSchemaContext();
	}

	default SchemaContext getSchemaContext() throws Exception {
		return getProcedureParams();
	}

	boolean hasMore() throws Exception;

	// the token of the next page
	String getQueryText() throws Exception;

	Exception getError();

	void close() throws Exception;
}
