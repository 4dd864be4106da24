/*
 * Declares no members of its own; it only extends ConnectorApi.
 */
package RenvaNo;

public interface BoxConnectorApi extends ConnectorApi {
}
