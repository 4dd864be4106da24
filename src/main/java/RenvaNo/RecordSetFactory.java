/*
 * Builds a property bag over an empty attribute store and marks it as the default.
 */
package RenvaNo;

public class RecordSetFactory {

	public static PropertyBag createDefaultView() {
		AbstractAttributeStore row = new AbstractAttributeStore();
		AttributeStoreBag result = new AttributeStoreBag(row);
		result.setDefault(true);
		return result;
	}
}
