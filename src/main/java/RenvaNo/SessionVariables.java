/*
 * Stores a session's named server variables as strings, starting from a process-wide table of
 * defaults. The defaults are built once, on the first construction, and each instance copies them
 * into its own table, so sets on one session never reach the defaults or other sessions. Names are
 * lower-cased on every write and lookup, which makes them case-insensitive, and each set is
 * reported to an optional listener. copy duplicates a session, sharing its listener and copying
 * its values.
 */
package RenvaNo;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

class SessionVariables {

    // Defaults
    private static Hashtable defaults;

    // User Values
    private Hashtable variables;

    /**
     * Receives each lower-cased name and stored value after a set; when null, changes are not
     * reported.
     */
    private SessionVariablesListener listener;

    public static String versionComment = "version_comment";
    public static String maxAllowedPacket = "max_allowed_packet";
    public static String netBufferLength = "net_buffer_length";

    public static String characterSetClient = "character_set_client";
    public static String characterSetServer = "character_set_server";
    public static String characterSetConnection = "character_set_connection";
    public static String characterSetResults = "character_set_results";

    public static String sqlMode = "sql_mode";
    public static String autoIncrementIncrement = "auto_increment_increment";
    public static String autoIncrementOffset = "auto_increment_offset";
    public static String autocommit = "autocommit";
    public static String lowerCaseTableNames = "lower_case_table_names";
    public static String sqlSafeUpdates = "sql_safe_updates";
    public static String sqlQuoteShowCreate = "sql_quote_show_create";
    public static String waitTimeout = "wait_timeout";
    public static String interactiveTimeout = "interactive_timeout";
    public static String sqlSelectLimit = "sql_select_limit";
    public static String sqlAutoIsNull = "sql_auto_is_null";
    public static String version = "version";
    public static String generalLog = "general_log";
    public static String generalLogFile = "general_log_file";
    public static String netWriteTimeout = "net_write_timeout";
    public static String oldPasswords = "old_passwords";
    public static String performanceSchema = "performance_schema";
    public static String logOutput = "log_output";
    public static String maxConnections = "max_connections";
    public static String maxSessions = "max_sessions";
    public static String maxUsers = "max_users";
    public static String maxDatabases = "max_databases";
    public static String requireSsl = "require_ssl";
    public static String enableSsl = "enable_ssl";
    public static String timeZone = "time_zone";
    public static String systemTimeZone = "system_time_zone";
    public static String txIsolation = "tx_isolation";
    public static String queryCacheSize = "query_cache_size";
    public static String queryCacheType = "query_cache_type";
    public static String initConnect = "init_connect";
    public static String cloudhubSslCert = "cloudhub_ssl_cert";


    // Variables that a session may not change
    private final static String[] limitVariables = {
            maxConnections,
            maxSessions,
            maxUsers,
            maxDatabases,
    };

    /**
     * Read only when the defaults are first built, so changing it afterwards does not alter the
     * version default of any session.
     */
    public static String serverVersion = "5.7.6";


    public SessionVariables(SessionVariablesListener listener) {
        this.listener = listener;

        if (defaults == null) {
            defaults = new Hashtable();
            defaults.put(characterSetClient, DriverInfo.ENCODING);
            defaults.put(characterSetServer, DriverInfo.ENCODING);
            defaults.put(characterSetConnection, DriverInfo.ENCODING);
            defaults.put(characterSetResults, DriverInfo.ENCODING);

            defaults.put(autoIncrementIncrement, "1");
            defaults.put(autoIncrementOffset, "1");
            defaults.put(autocommit, "1");

            // Numeric defaults are stored as text. The packet size is turned into a string by
            // concatenation, and max_users and max_databases become the decimal text of
            // Integer.MAX_VALUE, 2147483647.
            defaults.put(maxAllowedPacket, "" + PacketWriter.maxPacketSize);
            defaults.put(netBufferLength, "16384");
            defaults.put(versionComment, "26.0.9655.0");

            defaults.put(sqlMode, "NO_AUTO_VALUE_ON_ZERO,NO_KEY_OPTIONS,NO_TABLE_OPTIONS,STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
            defaults.put(lowerCaseTableNames, "1");
            defaults.put(sqlSafeUpdates, "0");
            defaults.put(sqlQuoteShowCreate, "1");
            defaults.put(waitTimeout, "28800");
            defaults.put(interactiveTimeout, "28800");
            defaults.put(sqlSelectLimit, "18446744073709551615");
            defaults.put(sqlAutoIsNull, "OFF");
            defaults.put(version, serverVersion);
            defaults.put(generalLog, "0");
            defaults.put(generalLogFile, "");
            defaults.put(netWriteTimeout, "60");
            defaults.put(oldPasswords, "0");
            defaults.put(performanceSchema, "0");
            defaults.put(logOutput, "FILE");

            // These four limits are listed in limitVariables, so isModifiable refuses them
            // whatever their value.
            defaults.put(maxConnections, "0");
            defaults.put(maxSessions, "0");

            defaults.put(maxUsers, "" + Integer.MAX_VALUE);
            defaults.put(maxDatabases, "" + Integer.MAX_VALUE);
            defaults.put(requireSsl, "FALSE");
            defaults.put(enableSsl, "TRUE");

            defaults.put(timeZone, "SYSTEM");
            // The put at the end of this block overwrites this entry with the zone read from a
            // Calendar instance, and that later value is the one kept.
            defaults.put(systemTimeZone, TimeZone.getDefault().getID());

            defaults.put(queryCacheSize, "0");
            defaults.put(queryCacheType, "OFF");

            defaults.put(txIsolation, "REPEATABLE-READ");

            defaults.put(initConnect, "");

            defaults.put(cloudhubSslCert, "");

            defaults.put(systemTimeZone, Calendar.getInstance().getTimeZone().getID());
        }

        variables = copyTable(defaults);
    }

    /**
     * Returns null for unknown names; the argument must not be null, because it is lower-cased
     * first.
     */
    public String get(String variable) {
        variable = variable.toLowerCase();

        return variables.containsKey(variable) ? (String) variables.get(variable) : null;
    }

    /**
     * Returns false for the limit variables, compared ignoring case, and otherwise true only for
     * names already present. "MAX_USERS" and an unknown name both give false, while "autocommit"
     * gives true.
     */
    public boolean isModifiable(String variable) {
        boolean result = true;
        for (String name : limitVariables) {
            if (name.equalsIgnoreCase(variable)) {
                result = false;
                break;
            }
        }
        if (!result) return result;

        return has(variable);
    }

    /**
     * An unknown name yields null from get, which is passed to the conversion together with the
     * default, and a ProtocolException from the conversion also falls back to defaultValue. For
     * wait_timeout at its default this returns 28800.
     */
    public int getInt(String variable, int defaultValue) {
        try {
            return StringUtils.toInt(get(variable), defaultValue);
        } catch (ProtocolException e) {
            return defaultValue;
        }
    }

    /**
     * Follows the same fallback rule as getInt, with a boolean conversion.
     */
    public boolean getBoolean(String variable, boolean defaultValue) {
        try {
            return StringUtils.toBoolean(get(variable), defaultValue);
        } catch (ProtocolException e) {
            return defaultValue;
        }
    }

    public boolean has(String variable) {
        variable = variable.toLowerCase();

        return variables.containsKey(variable);
    }

    /**
     * Always notifies the listener, since the skip flag passed to setValue is false.
     */
    public void set(String variable, String value) {
        setValue(variable, value, false /* no notify */);
    }

    private void setValue(String variable, String value, Boolean skipNotify) {
        // A null value is ignored entirely: nothing is stored and the listener is not called.
        if (null == value) return;

        // Resolve values that have specialized meaning
        if (value.equalsIgnoreCase("NULL")) {
            // NULL and DEFAULT are matched ignoring case; NULL stores an empty string.
            value = "";
        } else if (value.equalsIgnoreCase("DEFAULT")) {
            // DEFAULT restores the built-in default, or an empty string for names that have none;
            // set("AutoCommit", "default") stores "1" under "autocommit".
            variable = variable.toLowerCase();
            if (defaults.containsKey(variable)) {
                value = (String) defaults.get(variable);
            } else {
                value = "";
            }
        }

        // Any name may be stored, including ones absent from the defaults, and such names then
        // count as modifiable through has.
        variables.put(variable.toLowerCase(), value);

        // Notify listener of change
        if (!skipNotify) notifyListener(variable.toLowerCase(), value);
    }

    /**
     * Keys come back in the Hashtable's enumeration order, which follows no sort; the array is
     * sized to the count at call time.
     */
    public String[] names() {
        String[] result = new String[variables.size()];

        int index = 0;
        for (Enumeration enumerator = variables.keys(); enumerator.hasMoreElements(); ) {
            result[index++] = (String) enumerator.nextElement();
        }

        return result;
    }

    /**
     * The new instance copies the defaults in its constructor, and then this session's values
     * replace that table.
     */
    public SessionVariables copy() {
        SessionVariables copy = new SessionVariables(listener);

        copy.copyFrom(this);

        return copy;
    }

    /**
     * Replaces the whole table, so names that are absent from the parent are dropped; the listener
     * is not notified.
     */
    public void copyFrom(SessionVariables parentVariables) {
        variables = copyTable(parentVariables.variables);

    }

    /**
     * Copies entries one by one into a new table. The String values are shared, and since strings
     * are immutable, later sets on either table do not affect the other.
     */
    private Hashtable copyTable(Hashtable inTable) {
        Hashtable result = new Hashtable();

        for (Enumeration enumeration = inTable.keys(); enumeration.hasMoreElements(); ) {
            String key = (String) enumeration.nextElement();

            result.put(key, inTable.get(key));
        }

        return result;
    }

    private void notifyListener(String variable, String value) {
        if (listener != null) listener.variableChanged(variable, value);
    }

    // -----------------------------------------------------------------------
    // Object
    // -----------------------------------------------------------------------

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        // Delegates to copy, so the clone has its own values but the same listener.
        return copy();
    }
}
