package RenvaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ConnectionRegistry {
    private static Hashtable<String, ConnectionEntry> registry = new Hashtable<String, ConnectionEntry>( );

    public static String register ( Command statement, DateUtils dateUtils ) {
        synchronized (registry) {
            ConnectionEntry connection = findByStatement( statement );
            if ( connection == null ) {
                connection = new ConnectionEntry( statement, dateUtils );
                registry.put( connection.id, connection );
            }

            return connection.id;
        }
    }

    public static ConnectionEntry[] findConnections ( String type, String id ) {
        synchronized (registry) {
            List<ConnectionEntry> list = new ArrayList<ConnectionEntry>( );
            if ( !StringUtils.isNullOrEmpty( id ) ) {
                ConnectionEntry connection = lookup( id );
                if ( connection != null && ( type == null || StringUtils.equalsIgnoreCase( connection.type, type ) ) )
                    list.add(connection.copy( ) );

            } else {
                for ( Enumeration<String> e = registry.keys( ); e.hasMoreElements( ); ) {
                    ConnectionEntry connection = registry.get( e.nextElement( ) );
                    if ( type == null || StringUtils.equalsIgnoreCase( type, connection.type ) )
                        if ( id == null || StringUtils.equalsIgnoreCase( id, connection.id ) )
                            list.add( connection.copy( ) );
                }
            }

            return list.toArray( new ConnectionEntry[list.size( )] );
        }
    }

    public static boolean isEnabled ( String key ) {
        if ( key != null ) {
            synchronized (registry) {
                ConnectionEntry connection = lookup( key );
                if ( connection == null ) {
                    return false;
                } else {
                    return connection.enabled;
                }
            }
        } else {
            return false;
        }
    }

    public static void setEnabled ( String key, boolean value ) {
        if ( key != null ) {
            synchronized (registry) {
                ConnectionEntry connection = lookup( key );
                if ( connection != null ) {
                    connection.enabled = value;
                }

            }
        }
    }

    public static void addBytes ( String key, long value ) {
        if ( key != null ) {
            synchronized (registry) {
                ConnectionEntry connection = lookup( key );
                if ( connection != null ) {
                    connection.bytes += value;
                }

            }
        }
    }

    public static void unregister ( String key ) {
        synchronized (registry) {
            if ( registry.containsKey( key ) ) {
                registry.remove( key );
            }
        }
    }

    public static ConnectionEntry findByStatement ( Command statement ) {
        Enumeration<String> keys = registry.keys( );

        while ( keys.hasMoreElements( ) ) {
            ConnectionEntry srcConn = registry.get( keys.nextElement( ) );
            if ( statement == srcConn.getCommand( ) ) {
                return srcConn;
            }
        }

        return null;
    }

    // backend connections of the remoting sessions by name
    private final Hashtable<String, ConnectionBase> sessions = new Hashtable<String, ConnectionBase>( );

    public void registerConnection ( String name, ConnectionBase connection ) {
        sessions.put( name, connection );
    }

    private static ConnectionEntry lookup ( String key ) {
        synchronized (registry) {
            if ( registry.containsKey( key ) ) {
                return registry.get( key );
            } else {
                return null;
            }
        }
    }
}
