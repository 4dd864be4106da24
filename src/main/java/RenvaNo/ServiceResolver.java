/*
 * Resolves a schema element to a column definition from a map of schema contexts keyed by owner
 * name. When the element has no owner, it falls back to the name of the principal given at
 * construction. Both names are lower-cased before lookup.
 */
package RenvaNo;

import java.util.Hashtable;

class ServiceResolver extends SchemaResolver {
	private Hashtable<String, SchemaContext> serviceMap;
	private String defaultName;

	public ServiceResolver(ServerContext resolve, Node service, Principal args,
			Hashtable<String, SchemaContext> map) {
		super(resolve, service, null);

		this.defaultName = args != null ? args.getName()
				.toLowerCase() : null;

		serviceMap = map;
	}

	@Override
	public ColumnDefinition resolve(
			NamedSchemaElement columnObject) throws Exception {
		String lookup = defaultName;
		Principal owner = columnObject.getOwner();
		if (owner != null) {
			lookup = owner.getName().toLowerCase();
		}

		// Map keys must be lower case to match. A missing name or a name without an entry gives
		// null.
		if (StringUtils.isNullOrEmpty(lookup) || !serviceMap.containsKey(lookup)) {
			return null;
		}

		SchemaContext domain = serviceMap.get(lookup);
		int objPos = -1;
		// Positional elements are looked up by position and all others by name; a negative index
		// means not found.
		if (columnObject.isPositional()) {
			objPos = domain.indexOf(null, columnObject.getPosition());
		} else {
			objPos = domain.indexOf(columnObject.getName(), null);
		}

		if (objPos > -1) {
			return (ColumnDefinition) domain.get(objPos);
		}

		return null;
	}
}
