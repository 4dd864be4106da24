package RenvaNo;

// A SharePoint list field as read from the REST Fields feed (title, internal name, FieldTypeKind, flags).
public class FieldInfo {
	public String name;
	public String internalName;
	public String description;
	public String typeCode;
	public String typeName;
	public String allowedValues;
	public boolean hidden;
	public boolean predefined;
	public boolean filterable;
	public boolean readOnly;
	public boolean sortable;

	public FieldInfo(String displayName, String internalName, String description, String typeCode, boolean hidden, boolean fromBaseType, boolean filterable, boolean readOnly, boolean sortable) {
		this.name = displayName;
		this.internalName = internalName;
		this.description = description;
		this.typeCode = typeCode;
		this.hidden = hidden;
		this.predefined = fromBaseType;
		this.filterable = filterable;
		this.readOnly = readOnly;
		this.sortable = sortable;
	}

	public FieldInfo(FieldInfo f) {
		this(f.name, f.internalName, f.description, f.typeCode, f.hidden, f.predefined, f.filterable, f.readOnly, f.sortable);
		this.typeName = f.typeName;
		this.allowedValues = f.allowedValues;
	}

	public String getDisplayName() { return name; }
	public void setDisplayName(String s) { name = s; }
	// the name a view's ViewFields list the field under
	public String getViewName() { return internalName; }
	public String getDescription() { return description; }
	public String getTypeCode() { return typeCode; }
	// the result type of a calculated field (OutputType)
	public String getTypeName() { return typeName; }
	public void setOutputType(String s) { typeName = s; }
	public boolean isHidden() { return hidden; }
	public boolean isPredefined() { return predefined; }
	// the server can filter on the field
	public boolean isSortable() { return filterable; }
	// the server can order by the field
	public boolean isOrderable() { return sortable; }
	public boolean isReadOnly() { return readOnly; }
}
