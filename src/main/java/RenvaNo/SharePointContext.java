/*
 * Declares a site connection: its URL and path, a string cache, list, folder and column lookups by
 * site, web and list, expression registration, node execution, logging and state. The string-keyed
 * defaults read through getCachedValue and write through putCachedValue, so settings, attributes
 * and the user name share one store. getSiteUrl returns getUrl.
 */
package RenvaNo;

import java.util.List;

public interface SharePointContext {

    String getUrl();

    String getPath();

    List<String> getNames();

    String getCachedValue(String key);

    void putCachedValue(String key, String value) throws Exception;

    // ConnectionPropertyStore's name for putCachedValue
    default void setCachedValue(String key, String value) throws Exception {
        putCachedValue(key, value);
    }

    ListInfo[] getLists(String site, String web, String list) throws Exception;

    ListInfo[] getFolders(String site, String web, String list) throws Exception;

    ColumnDefinition[] getColumns(String site, String web, String table) throws Exception;

    // a connection setting (connection property) by name
    default String getSetting(String name) {
        return getCachedValue(name);
    }

    default String getSiteUrl() {
        return getUrl();
    }

    /**
     * Reads the cache entry under the key user.
     */
    default String getUserName() {
        return getCachedValue("user");
    }

    /**
     * Typed attribute lookup, separate from the string overload below, which reads the cache.
     */
    Object getAttribute(AttributeKey key);

    // SharePointConnectionConfigurer's names for a connection property
    default String getAttribute(String name) {
        return getCachedValue(name);
    }

    default void setAttribute(String name, String value) throws Exception {
        putCachedValue(name, value);
    }

    void addExpression(CompiledExpression expr);

    QueryResult execute(Node node);

    DiagnosticLogger getLogger();

    ConnectionState getState() throws Exception;

}
