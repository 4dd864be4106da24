package RenvaNo;

import java.util.List;

// A page provider read page by page by a PagedQueryResult.
public interface PagedQuery extends ResultSource {
	// hooks run before the first page and when the result is opened: nothing to do for a provider fetching on demand
	default void prepare() throws ServiceException {
	}

	default void open() throws Exception {
	}

	// the SQL of the query
	String getSql() throws Exception;

	default List<PropertyBag> getIndexRows() throws Exception {
		return getSchemaRows();
	}

	default SchemaContext getStatistics() throws Exception {
		return getProcedureParams();
	}
}
