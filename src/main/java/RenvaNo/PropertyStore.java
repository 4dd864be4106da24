/*
 * String properties get and set by name, plus their SharePoint context.
 */
package RenvaNo;

public interface PropertyStore {
	String getValue(String name);

	void setValue(String name, String value);

	SharePointContext getContext();
}
