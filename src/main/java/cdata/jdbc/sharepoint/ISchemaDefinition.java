package cdata.jdbc.sharepoint;

/**
 * <p>A custom schema definition: schema scripts (.rsd/.rsb) that a connection reads by name instead of from Location.</p>
 */
public interface ISchemaDefinition {

  String getDefinition(String name) throws Exception;

  String[] getDefinitionNames() throws Exception;

}
