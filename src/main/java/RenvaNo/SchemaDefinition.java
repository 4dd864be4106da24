package RenvaNo;

// Custom schema scripts a user gives the connection: their names, and the text of each by name.
public interface SchemaDefinition {
    String getDefinition(String name) throws Exception;

    String[] getDefinitionNames() throws Exception;
}
