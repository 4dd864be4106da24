package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// A list column as a provider describes it: its keys and names, type, and what the column supports.
public class ColumnMetadata {
	public String entityKey, listKey, parentId, fieldName, displayName, description, target;
	public int typeCode;
	public List<String> typeNames = new ArrayList<String>();
	public boolean sortable, orderable, searchable, filterable, editable, special, hidden, required, displayValue;
	public Hashtable<String, Object> extraProps;

	public void setFilterable(boolean filterable) {
		this.filterable = filterable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}
}
