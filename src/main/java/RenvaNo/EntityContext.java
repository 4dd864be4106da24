package RenvaNo;

import java.util.LinkedHashMap;
import java.util.Map;

// The entity types of one OData metadata document, by full name.
public class EntityContext {
	public final Map<String, EntityType> types = new LinkedHashMap<String, EntityType>();
}
