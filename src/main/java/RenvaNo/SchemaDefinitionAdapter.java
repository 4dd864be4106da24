package RenvaNo;

import cdata.jdbc.sharepoint.ISchemaDefinition;

// The driver's public ISchemaDefinition seen as the connection's SchemaDefinition.
public class SchemaDefinitionAdapter implements SchemaDefinition {
    private final ISchemaDefinition definition;

    public SchemaDefinitionAdapter(ISchemaDefinition definition) {
        this.definition = definition;
    }

    public String getDefinition(String name) throws Exception {
        return definition.getDefinition(name);
    }

    public String[] getDefinitionNames() throws Exception {
        return definition.getDefinitionNames();
    }
}
