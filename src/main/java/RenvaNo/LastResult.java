package RenvaNo;

import java.util.List;

// What a connection's last statement returned (sys_lastresultinfo): its columns and its result rows, or one row per statement of a batch.
public class LastResult {
	private final List<ColumnInfo> columns;
	private final List<Request> results;
	private final List<Request> batchResults;

	public LastResult(List<ColumnInfo> columns, List<Request> results, List<Request> batchResults) {
		this.columns = columns;
		this.results = results;
		this.batchResults = batchResults;
	}

	public List<ColumnInfo> getColumnList() {
		return columns;
	}

	public boolean isBatch() {
		return batchResults != null;
	}

	public List<Request> getResults() {
		return results;
	}

	public List<Request> getBatchResults() {
		return batchResults;
	}
}
