package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// A lookup field of a list: the field of the looked-up list it shows (LookupField), single or multi valued, and its dependent lookups.
public class LookupFieldInfo extends FieldInfo {
	private final String lookupFieldName;
	private final boolean multi;
	private List<String> dependentLookups = new ArrayList<String>();

	public LookupFieldInfo(FieldInfo field, String lookupFieldName, boolean multi) {
		super(field);
		this.lookupFieldName = lookupFieldName;
		this.multi = multi;
	}

	public String getLookupFieldName() {
		return lookupFieldName;
	}

	public boolean isMulti() {
		return multi;
	}

	public List<String> getDependentLookups() {
		return dependentLookups;
	}

	public void setDependentLookups(List<String> names) {
		dependentLookups = names;
	}

	// the lookup shows a value of the other list (a _DisplayValue column can be added)
	public boolean hasDisplayValue() {
		return !StringUtils.isNullOrEmpty(lookupFieldName);
	}

	public boolean isDisplayTitle() {
		return StringUtils.equalsIgnoreCase(lookupFieldName, "Title");
	}
}
