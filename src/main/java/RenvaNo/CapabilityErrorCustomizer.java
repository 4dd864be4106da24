package RenvaNo;

// The driver's wording of "the table cannot do this" errors (AttributeKey.TableCapabilityErrorCustomizer): names the SharePoint
// list and what it does not allow.
public class CapabilityErrorCustomizer {
	// operation: SELECT, INSERT, UPDATE or DELETE
	public ServiceException customize(String table, String operation) {
		String what = StringUtils.equalsIgnoreCase(operation, "INSERT") ? "inserting items" : StringUtils.equalsIgnoreCase(operation, "UPDATE") ? "updating items"
			: StringUtils.equalsIgnoreCase(operation, "DELETE") ? "deleting items" : "the " + operation + " operation";
		return ErrorFactory.create("The SharePoint list or view [{0}] does not support {1}.", table, what);
	}
}
