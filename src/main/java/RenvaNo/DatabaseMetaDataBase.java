package RenvaNo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

// Base of the driver's java.sql.DatabaseMetaData (SharePointDatabaseMetaData names the product and its versions): what the
// driver supports and the metadata result sets, with the columns JDBC specifies.
public abstract class DatabaseMetaDataBase implements DatabaseMetaData {
	private static final int[] TYPES = { Types.BIGINT, Types.VARBINARY, Types.DECIMAL, Types.INTEGER, Types.DOUBLE, Types.VARCHAR, Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP };
	protected final ConnectionImpl connection;

	protected DatabaseMetaDataBase(ConnectionImpl connection) {
		this.connection = connection;
	}

	// a result of rows; the columns are "NAME" (VARCHAR), "NAME:i" (INTEGER), "NAME:s" (SMALLINT) or "NAME:b" (BOOLEAN)
	private static ResultSet result(String columns, List<Object[]> rows) {
		String[] names = columns.split(" ");
		ColumnDefinition[] definitions = new ColumnDefinition[names.length];
		for (int i = 0; i < names.length; i++) {
			String[] p = names[i].split(":");
			int type = p.length == 1 ? Types.VARCHAR : p[1].equals("i") ? Types.INTEGER : p[1].equals("s") ? Types.SMALLINT : Types.BOOLEAN;
			definitions[i] = new ColumnDefinition(p[0], type, type == Types.VARCHAR ? 2000 : 10);
		}
		return new ResultSetImpl(null, new RowListReader(definitions, rows));
	}


	// the connection stack's metadata: its catalogs, tables and columns are the site's lists (ClientConnection.getLists/getColumns)
	private SchemaConnection metadata() throws Exception {
		return connection.getClientConnection().getMetadata();
	}

	public ResultSet getCatalogs() throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			for (CatalogInfo c : metadata().getCatalogs())
				rows.add(new Object[] { c.getName() });
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		}
		return result("TABLE_CAT", rows);
	}

	public ResultSet getSchemas() throws SQLException {
		return getSchemas(null, null);
	}

	// one schema, the connection's (REST or SOAP)
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		ClientConnection c = connection.getClientConnection();
		if (ServerConnection.matches(schemaPattern, c.getSchema()) && ServerConnection.matches(catalog, c.getCatalog()))
			rows.add(new Object[] { c.getSchema(), c.getCatalog() });
		return result("TABLE_SCHEM TABLE_CATALOG", rows);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			for (TableInfo t : metadata().getTables(catalog, schemaPattern, tablePattern, types))
				rows.add(new Object[] { t.getCatalog(), t.getSchema(), t.getName(), t.getType(), null, null, null, null, null, null });
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		}
		return result("TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION", rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			for (TableInfo t : metadata().getTables(catalog, schemaPattern, tablePattern, null)) {
				int position = 0; // the column's place among all the table's columns
				for (ColumnDefinition c : metadata().getColumns(t.getCatalog(), t.getSchema(), t.getName(), null)) {
					position++;
					if (ServerConnection.matches(columnPattern, c.getColumnName()))
						rows.add(new Object[] { t.getCatalog(), t.getSchema(), t.getName(), c.getColumnName(), c.getDataType(), ObjectFilter.typeName(c.getDataType()), c.getColumnSize(),
								null, null, 10, c.isNullable() ? columnNullable : columnNoNulls, c.getValue("Description"), null, null, null, null, position,
								c.isNullable() ? "YES" : "NO", null, null, null, null, c.isAutoIncrement() ? "YES" : "NO", "NO" });
				}
			}
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		}
		return result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i DECIMAL_DIGITS:i NUM_PREC_RADIX:i NULLABLE:i "
				+ "REMARKS COLUMN_DEF SQL_DATA_TYPE:i SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE "
				+ "SOURCE_DATA_TYPE:s IS_AUTOINCREMENT IS_GENERATEDCOLUMN", rows);
	}

	// lists have no pseudo or version columns, foreign keys, indexes or privileges, and the driver no user functions: those results are empty
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws SQLException {
		return result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:i COLUMN_SIZE:i DECIMAL_DIGITS:i NUM_PREC_RADIX:i COLUMN_USAGE REMARKS CHAR_OCTET_LENGTH:i IS_NULLABLE", new ArrayList<Object[]>());
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return result("SCOPE:s COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i DECIMAL_DIGITS:s PSEUDO_COLUMN:s", new ArrayList<Object[]>());
	}

	// the key columns (IsKey) of the table
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			for (TableInfo t : metadata().getTables(catalog, schema, table, null)) {
				short seq = 0;
				for (ColumnDefinition c : metadata().getColumns(t.getCatalog(), t.getSchema(), t.getName(), null))
					if (c.isKey() && (table == null || t.getName().equalsIgnoreCase(table))) // a table's name, not a pattern
						rows.add(new Object[] { t.getCatalog(), t.getSchema(), t.getName(), c.getColumnName(), (int) ++seq, null });
			}
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		}
		return result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ:s PK_NAME", rows);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return result("PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ:s UPDATE_RULE:s DELETE_RULE:s FK_NAME PK_NAME DEFERRABILITY:s", new ArrayList<Object[]>());
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return result("PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ:s UPDATE_RULE:s DELETE_RULE:s FK_NAME PK_NAME DEFERRABILITY:s", new ArrayList<Object[]>());
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return result("PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ:s UPDATE_RULE:s DELETE_RULE:s FK_NAME PK_NAME DEFERRABILITY:s", new ArrayList<Object[]>());
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		return result("TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE:b INDEX_QUALIFIER INDEX_NAME TYPE:s ORDINAL_POSITION:s COLUMN_NAME ASC_OR_DESC CARDINALITY:i PAGES:i FILTER_CONDITION", new ArrayList<Object[]>());
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		return result("SCOPE:s COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i DECIMAL_DIGITS:s PSEUDO_COLUMN:s", new ArrayList<Object[]>());
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tablePattern) throws SQLException {
		return result("TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE", new ArrayList<Object[]>());
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnPattern) throws SQLException {
		return result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE", new ArrayList<Object[]>());
	}

	// the procedures of the connection's procedure scripts (NAME.rsb)
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedurePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		ClientConnection c = connection.getClientConnection();
		try {
			if (ServerConnection.matches(schemaPattern, c.getSchema()))
				for (LocalizedStringSet p : metadata().getProcedures(catalog, schemaPattern, procedurePattern))
					rows.add(new Object[] { c.getCatalog(), c.getSchema(), p.getPath(), null, null, null, p.getDescription(), procedureResultUnknown, p.getPath() });
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		}
		return result("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME reserved1 reserved2 reserved3 REMARKS PROCEDURE_TYPE:s SPECIFIC_NAME", rows);
	}

	// the inputs and outputs the procedure scripts declare
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedurePattern, String columnPattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		ClientConnection c = connection.getClientConnection();
		try {
			if (ServerConnection.matches(schemaPattern, c.getSchema()))
				for (ProcedureColumnInfo p : metadata().getProcedureColumns(catalog, schemaPattern, procedurePattern))
					if (ServerConnection.matches(columnPattern, p.getName()))
						rows.add(new Object[] { c.getCatalog(), c.getSchema(), p.getProcedure(), p.getName(), p.getKind(), p.getDataType(), p.getTypeName(), p.getPrecision(), p.getPrecision(),
								p.getScale(), 10, p.isNullable() ? procedureNullable : procedureNoNulls, null, null, null, null, null, p.getOrdinal(), p.isNullable() ? "YES" : "NO", p.getProcedure() });
		} catch (Exception e) {
			throw ConnectionUtils.toSQLException(e);
		}
		return result("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE:s DATA_TYPE:i TYPE_NAME PRECISION:i LENGTH:i SCALE:s RADIX:s NULLABLE:s "
				+ "REMARKS COLUMN_DEF SQL_DATA_TYPE:i SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SPECIFIC_NAME", rows);
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionPattern) throws SQLException {
		return result("FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME REMARKS FUNCTION_TYPE:s SPECIFIC_NAME", new ArrayList<Object[]>());
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionPattern, String columnPattern) throws SQLException {
		return result("FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME COLUMN_NAME COLUMN_TYPE:s DATA_TYPE:i TYPE_NAME PRECISION:i LENGTH:i SCALE:s RADIX:s NULLABLE:s REMARKS CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SPECIFIC_NAME", new ArrayList<Object[]>());
	}

	// lists are tables, list views are views, sys_* tables are system tables
	public ResultSet getTableTypes() throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String type : new String[] { "SYSTEM TABLE", "TABLE", "VIEW" })
			rows.add(new Object[] { type });
		return result("TABLE_TYPE", rows);
	}

	// the precision of a type: the size of its columns where the server gives none
	static int precisionOf(int type) {
		return type == Types.VARCHAR || type == Types.VARBINARY ? Integer.MAX_VALUE : type == Types.BIGINT ? 19 : type == Types.INTEGER ? 10 : type == Types.DOUBLE ? 15
				: type == Types.DECIMAL ? 38 : type == Types.DATE ? 10 : type == Types.TIME ? 8 : type == Types.TIMESTAMP ? 23 : 1;
	}

	// the types of the driver's columns (TypeCodes)
	public ResultSet getTypeInfo() throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int type : TYPES) {
			boolean text = type == Types.VARCHAR, quoted = text || type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
			boolean number = TypeCompatibility.isCompatible(type, Types.INTEGER);
			int precision = precisionOf(type);
			String name = ObjectFilter.typeName(type);
			rows.add(new Object[] { name, type, precision, quoted ? "'" : null, quoted ? "'" : null, type == Types.DECIMAL ? "precision,scale" : null, typeNullable, text,
					typeSearchable, false, false, false, name, 0, type == Types.DECIMAL ? 38 : 0, null, null, number ? 10 : null });
		}
		return result("TYPE_NAME DATA_TYPE:i PRECISION:i LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE:s CASE_SENSITIVE:b SEARCHABLE:s UNSIGNED_ATTRIBUTE:b "
				+ "FIXED_PREC_SCALE:b AUTO_INCREMENT:b LOCAL_TYPE_NAME MINIMUM_SCALE:s MAXIMUM_SCALE:s SQL_DATA_TYPE:i SQL_DATETIME_SUB:i NUM_PREC_RADIX:i", rows);
	}

	// SharePoint has no user-defined types, type or table hierarchies, and defines no client info properties
	public ResultSet getUDTs(String catalog, String schemaPattern, String typePattern, int[] types) throws SQLException {
		return result("TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE:i REMARKS BASE_TYPE:s", new ArrayList<Object[]>());
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typePattern) throws SQLException {
		return result("TYPE_CAT TYPE_SCHEM TYPE_NAME SUPERTYPE_CAT SUPERTYPE_SCHEM SUPERTYPE_NAME", new ArrayList<Object[]>());
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tablePattern) throws SQLException {
		return result("TABLE_CAT TABLE_SCHEM TABLE_NAME SUPERTABLE_NAME", new ArrayList<Object[]>());
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typePattern, String attributePattern) throws SQLException {
		return result("TYPE_CAT TYPE_SCHEM TYPE_NAME ATTR_NAME DATA_TYPE:i ATTR_TYPE_NAME ATTR_SIZE:i DECIMAL_DIGITS:i NUM_PREC_RADIX:i NULLABLE:i REMARKS ATTR_DEF "
				+ "SQL_DATA_TYPE:i SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:s", new ArrayList<Object[]>());
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		return result("NAME MAX_LEN:i DEFAULT_VALUE DESCRIPTION", new ArrayList<Object[]>());
	}

	public Connection getConnection() {
		return connection;
	}

	public String getURL() {
		KeyValueStringBuilder url = new KeyValueStringBuilder();
		url.append("URL", connection.getClientConnection().getUrl());
		return "jdbc:sharepoint:" + url.build();
	}

	public String getUserName() {
		return connection.getClientConnection().getProperty("user");
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public RowIdLifetime getRowIdLifetime() {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	// a part of the product version (major.minor...)
	private int version(int part) {
		try {
			return Integer.parseInt(getDatabaseProductVersion().split("\\.")[part]);
		} catch (Exception e) {
			return 0;
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw ConnectionUtils.createException("Not a wrapper for " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}

	// what the driver supports
	public boolean allProceduresAreCallable() { return true; }
	public boolean allTablesAreSelectable() { return true; }
	public boolean isCatalogAtStart() { return true; }
	public boolean nullPlusNonNullIsNull() { return true; }
	public boolean nullsAreSortedLow() { return true; }
	public boolean storesMixedCaseIdentifiers() { return true; }
	public boolean storesMixedCaseQuotedIdentifiers() { return true; }
	public boolean supportsANSI92EntryLevelSQL() { return true; }
	public boolean supportsBatchUpdates() { return true; }
	public boolean supportsCatalogsInDataManipulation() { return true; }
	public boolean supportsCatalogsInProcedureCalls() { return true; }
	public boolean supportsColumnAliasing() { return true; }
	public boolean supportsCoreSQLGrammar() { return true; }
	public boolean supportsCorrelatedSubqueries() { return true; }
	public boolean supportsDifferentTableCorrelationNames() { return true; }
	public boolean supportsExpressionsInOrderBy() { return true; }
	public boolean supportsFullOuterJoins() { return true; }
	public boolean supportsGroupBy() { return true; }
	public boolean supportsGroupByBeyondSelect() { return true; }
	public boolean supportsGroupByUnrelated() { return true; }
	public boolean supportsLimitedOuterJoins() { return true; }
	public boolean supportsMinimumSQLGrammar() { return true; }
	public boolean supportsNamedParameters() { return true; }
	public boolean supportsNonNullableColumns() { return true; }
	public boolean supportsOpenStatementsAcrossCommit() { return true; }
	public boolean supportsOpenStatementsAcrossRollback() { return true; }
	public boolean supportsOrderByUnrelated() { return true; }
	public boolean supportsOuterJoins() { return true; }
	public boolean supportsSchemasInDataManipulation() { return true; }
	public boolean supportsSchemasInProcedureCalls() { return true; }
	public boolean supportsStoredFunctionsUsingCallSyntax() { return true; }
	public boolean supportsStoredProcedures() { return true; }
	public boolean supportsSubqueriesInComparisons() { return true; }
	public boolean supportsSubqueriesInExists() { return true; }
	public boolean supportsSubqueriesInIns() { return true; }
	public boolean supportsTableCorrelationNames() { return true; }
	public boolean supportsUnion() { return true; }
	public boolean supportsUnionAll() { return true; }

	// what it does not
	public boolean autoCommitFailureClosesAllResultSets() { return false; }
	public boolean dataDefinitionCausesTransactionCommit() { return false; }
	public boolean dataDefinitionIgnoredInTransactions() { return false; }
	public boolean deletesAreDetected(int a0) { return false; }
	public boolean doesMaxRowSizeIncludeBlobs() { return false; }
	public boolean generatedKeyAlwaysReturned() { return false; }
	public boolean insertsAreDetected(int a0) { return false; }
	public boolean locatorsUpdateCopy() { return false; }
	public boolean nullsAreSortedAtEnd() { return false; }
	public boolean nullsAreSortedAtStart() { return false; }
	public boolean nullsAreSortedHigh() { return false; }
	public boolean othersDeletesAreVisible(int a0) { return false; }
	public boolean othersInsertsAreVisible(int a0) { return false; }
	public boolean othersUpdatesAreVisible(int a0) { return false; }
	public boolean ownDeletesAreVisible(int a0) { return false; }
	public boolean ownInsertsAreVisible(int a0) { return false; }
	public boolean ownUpdatesAreVisible(int a0) { return false; }
	public boolean storesLowerCaseIdentifiers() { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() { return false; }
	public boolean storesUpperCaseIdentifiers() { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() { return false; }
	public boolean supportsANSI92FullSQL() { return false; }
	public boolean supportsANSI92IntermediateSQL() { return false; }
	public boolean supportsAlterTableWithAddColumn() { return false; }
	public boolean supportsAlterTableWithDropColumn() { return false; }
	public boolean supportsCatalogsInIndexDefinitions() { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
	public boolean supportsCatalogsInTableDefinitions() { return false; }
	public boolean supportsConvert() { return false; }
	public boolean supportsConvert(int a0, int a1) { return false; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
	public boolean supportsDataManipulationTransactionsOnly() { return false; }
	public boolean supportsExtendedSQLGrammar() { return false; }
	public boolean supportsGetGeneratedKeys() { return true; }
	public boolean supportsIntegrityEnhancementFacility() { return false; }
	public boolean supportsLikeEscapeClause() { return false; }
	public boolean supportsMixedCaseIdentifiers() { return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
	public boolean supportsMultipleOpenResults() { return false; }
	public boolean supportsMultipleResultSets() { return false; }
	public boolean supportsMultipleTransactions() { return false; }
	public boolean supportsOpenCursorsAcrossCommit() { return false; }
	public boolean supportsOpenCursorsAcrossRollback() { return false; }
	public boolean supportsPositionedDelete() { return false; }
	public boolean supportsPositionedUpdate() { return false; }
	public boolean supportsSavepoints() { return false; }
	public boolean supportsSchemasInIndexDefinitions() { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
	public boolean supportsSchemasInTableDefinitions() { return false; }
	public boolean supportsSelectForUpdate() { return false; }
	public boolean supportsStatementPooling() { return false; }
	public boolean supportsSubqueriesInQuantifieds() { return false; }
	public boolean supportsTransactions() { return false; }
	public boolean updatesAreDetected(int a0) { return false; }
	public boolean usesLocalFilePerTable() { return false; }
	public boolean usesLocalFiles() { return false; }

	// limits (0: none or unknown) and settings
	public String getCatalogSeparator() { return "."; }
	public String getCatalogTerm() { return "catalog"; }
	public String getExtraNameCharacters() { return ""; }
	public String getIdentifierQuoteString() { return "\""; }
	public String getNumericFunctions() { return ""; }
	public String getProcedureTerm() { return "procedure"; }
	public String getSQLKeywords() { return "EXEC,EXECUTE,LIMIT,OFFSET,UPSERT,USE"; }
	public String getSchemaTerm() { return "schema"; }
	public String getSearchStringEscape() { return "\\"; }
	public String getStringFunctions() { return ""; }
	public String getSystemFunctions() { return ""; }
	public String getTimeDateFunctions() { return ""; }
	public boolean supportsResultSetConcurrency(int a0, int a1) { return a0 == ResultSet.TYPE_FORWARD_ONLY && a1 == ResultSet.CONCUR_READ_ONLY; }
	public boolean supportsResultSetHoldability(int a0) { return a0 == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public boolean supportsResultSetType(int a0) { return a0 == ResultSet.TYPE_FORWARD_ONLY; }
	public boolean supportsTransactionIsolationLevel(int a0) { return a0 == Connection.TRANSACTION_NONE; }
	public int getDatabaseMajorVersion() { return version(0); }
	public int getDatabaseMinorVersion() { return version(1); }
	public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
	public int getJDBCMajorVersion() { return 4; }
	public int getJDBCMinorVersion() { return 2; }
	public int getMaxBinaryLiteralLength() { return 0; }
	public int getMaxCatalogNameLength() { return 0; }
	public int getMaxCharLiteralLength() { return 0; }
	public int getMaxColumnNameLength() { return 0; }
	public int getMaxColumnsInGroupBy() { return 0; }
	public int getMaxColumnsInIndex() { return 0; }
	public int getMaxColumnsInOrderBy() { return 0; }
	public int getMaxColumnsInSelect() { return 0; }
	public int getMaxColumnsInTable() { return 0; }
	public int getMaxConnections() { return 0; }
	public int getMaxCursorNameLength() { return 0; }
	public int getMaxIndexLength() { return 0; }
	public int getMaxProcedureNameLength() { return 0; }
	public int getMaxRowSize() { return 0; }
	public int getMaxSchemaNameLength() { return 0; }
	public int getMaxStatementLength() { return 0; }
	public int getMaxStatements() { return 0; }
	public int getMaxTableNameLength() { return 0; }
	public int getMaxTablesInSelect() { return 0; }
	public int getMaxUserNameLength() { return 0; }
	public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public int getSQLStateType() { return sqlStateSQL; }
}
