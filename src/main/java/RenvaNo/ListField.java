package RenvaNo;

// A field of a list as SOAP GetList describes it (Fields/Field attributes); ordered by name.
public class ListField implements Comparable<ListField> {
	public String name;
	public String displayName;
	public String columnName;
	public String type = "";
	public String resultType = "";
	public String termStoreId;
	public String termSetId;
	public String anchorId;
	public String allowedValues; // a Choice field's CHOICES, comma-separated
	public int maxLength;
	public boolean required;
	public boolean hidden;
	public boolean primaryKey;
	public boolean readOnly;
	public boolean fromBaseType;
	public boolean filterable;

	@Override
	public int compareTo(ListField other) {
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
	}
}
