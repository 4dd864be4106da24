package RenvaNo;

// An item of an UpdateListItems batch: its fields (name, value, or a raw <Field> entry), one selected at a time.
public class ListItemEntry {
	private String[] names = new String[0];
	private String[] values = new String[0];
	private String[] rawEntries = new String[0];
	private int current;

	public void setFieldCount(int count) {
		names = java.util.Arrays.copyOf(names, count);
		values = java.util.Arrays.copyOf(values, count);
		rawEntries = java.util.Arrays.copyOf(rawEntries, count);
	}

	public int getFieldCount() {
		return names.length;
	}

	public void selectField(int index) {
		if (index >= names.length)
			setFieldCount(index + 1);
		current = index;
	}

	public void setFieldName(String name) { names[current] = name; }
	public String getFieldName() { return names[current]; }
	public void setFieldValue(String value) { values[current] = value; }
	public String getFieldValue() { return values[current] == null ? "" : values[current]; }
	public String getRawEntry() { return rawEntries[current]; }
}
