package RenvaNo;

import java.sql.Types;
import java.util.Hashtable;

// Maps query columns to the columns of the tables' schemas (keyed by table name or alias, in lower case); with a flexible
// schema a column the schema lacks is read as text.
public class SchemaColumnMapper implements ColumnMapper {
	private final Node statement;
	private final Hashtable<String, SchemaContext> schemas;
	private final boolean flexible;

	public SchemaColumnMapper(ServerContext context, Node statement, Hashtable<String, SchemaContext> schemas, boolean flexible) {
		this.statement = statement;
		this.schemas = schemas;
		this.flexible = flexible;
	}

	public ColumnDefinition map(Principal table, QueryElement column) throws Exception {
		Principal source = column.getParent() != null ? column.getParent() : table != null ? table : statement == null ? null : statement.getTable();
		SchemaContext schema = null;
		if (source != null && schemas != null) {
			for (String key : new String[] { source.getAlias(), source.getName() })
				if (schema == null && key != null)
					schema = schemas.get(key.toLowerCase());
		}
		ColumnDefinition definition = schema == null ? null : schema.findColumn(column.getName());
		if (definition == null && flexible)
			definition = new ColumnDefinition(column.getName(), Types.VARCHAR, 2000);
		return definition;
	}
}
