package RenvaNo;

// One privilege row (JDBC getTablePrivileges/getColumnPrivileges; column is null for a table privilege).
public class TablePrivilegeInfo {
	private final String catalog;
	private final String schema;
	private final String table;
	private final String column;
	private final String grantor;
	private final String grantee;
	private final String privilege;
	private final boolean grantable;

	public TablePrivilegeInfo(String catalog, String schema, String table, String column, String grantor, String grantee, String privilege, boolean grantable) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
		this.grantor = grantor;
		this.grantee = grantee;
		this.privilege = privilege;
		this.grantable = grantable;
	}

	public String getColumn() {
		return column;
	}

	public String getPrivilege() {
		return privilege;
	}

}
