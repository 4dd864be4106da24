package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// A page provider that knows how many rows the result has (totalRows) and keeps the rows loaded so far;
// PagingDataProvider asks it for pages until the loaded rows reach the total.
public abstract class ResultPageProvider extends AbstractPageProvider {
	protected int totalRows;
	protected final List<PropertyBag> loadedRows = new ArrayList<PropertyBag>();

	protected ResultPageProvider(QueryContext context, ClientConnection connection, RequestContext registry, Hashtable properties,
			SiteContext rowSource, ResultHolder command, Object parameters, int pagingMode) throws ServiceException {
		super(context, connection, registry, properties, rowSource, command, parameters, pagingMode);
	}
}
