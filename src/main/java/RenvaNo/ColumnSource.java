package RenvaNo;

import java.util.List;

// What a ColumnValueReader reads: its rows, and for each select item the extractor of its value.
public interface ColumnSource {
	List<PropertyBag> getRows() throws Exception;

	ValueExtractor getExtractor(QueryElement item) throws Exception;
}
