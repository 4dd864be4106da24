package RenvaNo;

// A cursor that knows its number of rows.
public interface RowCountSource {
	int getRowCount();

	// the count already known without reading further (-1 if unknown)
	default int getCachedRowCount() throws Exception {
		return getRowCount();
	}
}
