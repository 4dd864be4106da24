package RenvaNo;

// The driver's wording of "the table cannot do this" errors (AttributeKey.TableCapabilityErrorCustomizer): names the SharePoint
// list and what it does not allow.
public class CapabilityErrorCustomizer {
}
