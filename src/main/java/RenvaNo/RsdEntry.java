package RenvaNo;

import java.util.LinkedHashMap;
import java.util.Map;

// A column of a schema file (an <attr name=.. xs:type=.. .../> of NAME.rsd) and the column row it gives.
public class RsdEntry {
	private final String table;
	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private boolean view;
	private PropertyBag record;

	public RsdEntry(String table, String name) {
		this.table = table;
		this.name = name;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setView(boolean view) {
		this.view = view;
	}

	// the column row: TableName, ColumnName, DataTypeName, IsKey, IsReadOnly, ... (standard: IsStandardColumn)
	public RsdEntry build(boolean standard) {
		record = new PropertyBag();
		String type = StringUtils.defaultIfEmpty(attributes.get("xs:type"), "string");
		boolean key = StringUtils.toBoolean(attributes.get("key"), false);
		boolean readOnly = view || StringUtils.toBoolean(attributes.get("readonly"), false);
		record.set("TableName", table);
		record.set("ColumnName", name);
		record.set("DataTypeName", type);
		record.set("ColumnSize", StringUtils.defaultIfEmpty(attributes.get("columnsize"), "2000"));
		record.set("IsKey", String.valueOf(key));
		record.set("IsReadOnly", String.valueOf(readOnly));
		record.set("IsNullable", String.valueOf(!key && !StringUtils.toBoolean(attributes.get("required"), false)));
		record.set("Description", StringUtils.defaultIfEmpty(attributes.get("desc"), ""));
		record.set("IsStandardColumn", String.valueOf(standard));
		for (Map.Entry<String, String> e : attributes.entrySet())
			if (e.getKey().startsWith("other:"))
				record.set(e.getKey(), e.getValue());
		return this;
	}

	public PropertyBag toRecord() {
		return record != null ? record : build(false).record;
	}
}
