package RenvaNo;

// A lookup column of a list read over REST: column name, internal name, the navigation property that expands it, multi valued or not.
public class LookupField {
	private final String typeName;
	private final String internalName;
	private final String navProperty;
	private final boolean multi;

	public LookupField(String typeName, String internalName, String navProperty, boolean multi) {
		this.typeName = typeName;
		this.internalName = internalName;
		this.navProperty = navProperty;
		this.multi = multi;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getInternalName() {
		return internalName;
	}

	public String getNavProperty() {
		return navProperty;
	}

	public boolean isMulti() {
		return multi;
	}
}
