package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// An entity type of the OData metadata: its name (e.g. TasksListItem), namespace (SP.Data), key and properties.
public class EntityType {
	public String entityName;
	public String namespace;
	public String key = "Id";
	public List<ViewField> fields = new ArrayList<ViewField>();

	public EntityType(String namespace, String entityName) {
		this.namespace = namespace;
		this.entityName = entityName;
	}

	public String getFullName() {
		return StringUtils.isNullOrEmpty(namespace) ? entityName : namespace + "." + entityName;
	}
}
