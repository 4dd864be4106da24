package RenvaNo;

// Turns on the given feature attributes in a provider's attribute set.
public final class AttributeSupport {
	public static void apply(AttributeMap attributes, AttributeKey[] features) {
		for (AttributeKey feature : features) {
			attributes.set(feature, true);
		}
	}
}
