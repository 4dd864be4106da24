/*
 * Abstract base for a named holder of MySQL privilege settings. Subclasses decide how a
 * PrivilegeValue is stored and read back for each PrivilegeType, and must supply their own clone.
 * The name is fixed at construction and cannot change afterwards. A static table, built once when
 * the class loads, pairs thirty privilege types with their SQL keywords.
 */
package RenvaNo;

import java.util.HashMap;

abstract class MySqlPrivilege {

	private final String name;

	/**
	 * Maps each listed PrivilegeType to its keyword in MySQL privilege syntax, so that, for
	 * example, Grant_priv pairs with GRANT OPTION and Create_tmp_table_priv with CREATE TEMPORARY
	 * TABLES.
	 */
	private static final HashMap<PrivilegeType, String> PRIVILEGE_NAMES = new HashMap<PrivilegeType, String>();

	static {

		PRIVILEGE_NAMES.put(PrivilegeType.All_priv, "ALL");
		PRIVILEGE_NAMES.put(PrivilegeType.Alter_priv, "ALTER");
		PRIVILEGE_NAMES.put(PrivilegeType.Alter_routine_priv, "ALTER ROUTINE");
		PRIVILEGE_NAMES.put(PrivilegeType.Create_priv, "CREATE");
		PRIVILEGE_NAMES.put(PrivilegeType.Create_routine_priv, "CREATE ROUTINE");
		PRIVILEGE_NAMES.put(PrivilegeType.Create_tablespace_priv, "CREATE TABLESPACE");
		PRIVILEGE_NAMES.put(PrivilegeType.Create_tmp_table_priv, "CREATE TEMPORARY TABLES");
		PRIVILEGE_NAMES.put(PrivilegeType.Create_user_priv, "CREATE USER");
		PRIVILEGE_NAMES.put(PrivilegeType.Create_view_priv, "CREATE VIEW");
		PRIVILEGE_NAMES.put(PrivilegeType.Delete_priv, "DELETE");
		PRIVILEGE_NAMES.put(PrivilegeType.Drop_priv, "DROP");
		PRIVILEGE_NAMES.put(PrivilegeType.Event_priv, "EVENT");
		PRIVILEGE_NAMES.put(PrivilegeType.Execute_priv, "EXECUTE");
		PRIVILEGE_NAMES.put(PrivilegeType.File_priv, "FILE");
		PRIVILEGE_NAMES.put(PrivilegeType.Grant_priv, "GRANT OPTION");
		PRIVILEGE_NAMES.put(PrivilegeType.Index_priv, "INDEX");
		PRIVILEGE_NAMES.put(PrivilegeType.Insert_priv, "INSERT");
		PRIVILEGE_NAMES.put(PrivilegeType.Lock_tables_priv, "LOCK TABLES");
		PRIVILEGE_NAMES.put(PrivilegeType.Proxies_priv, "PROXY");
		PRIVILEGE_NAMES.put(PrivilegeType.References_priv, "REFERENCES");
		PRIVILEGE_NAMES.put(PrivilegeType.Reload_priv, "RELOAD");
		PRIVILEGE_NAMES.put(PrivilegeType.Repl_client_priv, "REPLICATION CLIENT");
		PRIVILEGE_NAMES.put(PrivilegeType.Repl_slave_priv, "REPLICATION SLAVE");
		PRIVILEGE_NAMES.put(PrivilegeType.Select_priv, "SELECT");
		PRIVILEGE_NAMES.put(PrivilegeType.Show_db_priv, "SHOW DATABASES");
		PRIVILEGE_NAMES.put(PrivilegeType.Show_view_priv, "SHOW VIEW");
		PRIVILEGE_NAMES.put(PrivilegeType.Shutdown_priv, "SHUTDOWN");
		PRIVILEGE_NAMES.put(PrivilegeType.Super_priv, "SUPER");
		PRIVILEGE_NAMES.put(PrivilegeType.Trigger_priv, "TRIGGER");
		PRIVILEGE_NAMES.put(PrivilegeType.Update_priv, "UPDATE");
	}

	/**
	 * Sets the name of the privilege
	 * 
	 * @param name
	 *            The name of the privilege
	 */
	protected MySqlPrivilege(String name) {
		// The field is final, so a subclass sets the name once through this constructor, and a
		// null name is stored as given.
		this.name = name;
	}

	/**
	 * Gets the name of the privilege
	 */
	public String getName() {
		return name;
	}

	/**
	 * Each subclass decides how a value is recorded per type and what a second call for the same
	 * type does.
	 */
	abstract public void setPrivilege(PrivilegeType type, PrivilegeValue value);

	/**
	 * Returns the value held for the given type, in whatever form the subclass stores it.
	 */
	abstract public PrivilegeValue getPrivilege(PrivilegeType type);

	/**
	 * Redeclared public and abstract without a throws clause, so every concrete subclass must
	 * provide a clone that callers can use without catching CloneNotSupportedException.
	 */
	@Override
	abstract public Object clone();

}
