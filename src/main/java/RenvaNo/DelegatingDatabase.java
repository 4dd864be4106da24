/*
 * Forwards schema, transaction and cursor calls to an optional wrapped SchemaConnection, so
 * subclasses override only what they change. With no delegate, each call becomes a no-op or a
 * default: true for isConnected, empty arrays for most metadata lookups, and null for unique keys,
 * best row identifiers, result sets, readers and cursors. owner is only stored and handed back by
 * getConnection.
 */
package RenvaNo;

public abstract class DelegatingDatabase implements SchemaConnection, CloseableConnection
{

    /**
     * May be null; each forwarding method checks it before use, except openSession, which returns
     * it as is.
     */
    protected SchemaConnection delegate = null;
    protected SharePointContext owner;

    public DelegatingDatabase(SharePointContext owner, SchemaConnection delegate)
    {
        this.owner = owner;
        this.delegate = delegate;
    }


    public SharePointContext getConnection()
    {
        return owner;
    }

    @Override
    public boolean isConnected() throws Exception
    {
        // With no delegate the connection reports itself as connected.
        boolean result = true;
        if (delegate != null)
        {
            result = delegate.isConnected();
        }
        return result;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception
    {
        if (delegate != null)
        {
            delegate.setAutoCommit(autoCommit);
        }
    }

    @Override
    public void lockTables() throws Exception
    {
        if (delegate != null)
        {
            delegate.lockTables();
        }
    }

    @Override
    public void unlockTables() throws Exception
    {
        if (delegate != null)
        {
            delegate.unlockTables();
        }
    }

    @Override
    public void flush() throws Exception
    {
        if (delegate != null)
        {
            delegate.flush();
        }
    }

    @Override
    public void setIsolation(int isolationLevel) throws Exception
    {
        if (delegate != null)
        {
            delegate.setIsolation(isolationLevel);
        }
    }

    /**
     * Ending a session does nothing, even with a delegate; only close reaches the delegate's own
     * shutdown.
     */
    @Override
    public void closeSession() throws Exception
    {
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception
    {
        // Metadata lookups start from an empty array, so without a delegate callers get no rows
        // rather than null.
        CatalogInfo[] catalogs = new CatalogInfo[0];
        if (delegate != null)
        {
            catalogs = delegate.getCatalogs();
        }
        return catalogs;
    }

    @Override
    public SchemaInfo[] getIndexInfo(String table) throws Exception
    {
        SchemaInfo[] rows = new SchemaInfo[0];
        if (delegate != null)
        {
            rows = delegate.getIndexInfo(table);
        }
        return rows;
    }

    @Override
	public TableInfo[] getTables(String catalog, String schemaPattern, String tableName,
			String[] types) throws Exception
	{
    	TableInfo[] rows = new TableInfo[0];
        if (delegate != null)
        {
        	rows = delegate.getTables(catalog, schemaPattern, tableName, types);
    	}
    	return rows;
	}

    @Override
	public ColumnDefinition[] getColumns(String str, String typePat, String catalog,
			String objectPattern) throws Exception {
    	
    	ColumnDefinition[] columns = new ColumnDefinition[0];
        if (delegate != null)
        {
        	columns = delegate.getColumns(str, typePat, catalog, objectPattern);
        }
        return columns;
	}


    @Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schemaPattern, String tableName) 
			throws Exception 
    {
    	PrimaryKeyInfo[] rows = new PrimaryKeyInfo[0];
        if (delegate != null)
        {
        	rows = delegate.getPrimaryKeys(catalog, schemaPattern, tableName);
        }
        return rows;
	}

    @Override
	public UniqueKeyInfo[] getUniqueKeys(String catalog, String schemaPattern, String tableName)
			throws Exception
	{
    	// Unlike most lookups, this one returns null when there is no delegate, so callers must
    	// check for it.
    	UniqueKeyInfo[] rows = null;
        if (delegate != null)
        {
        	rows = delegate.getUniqueKeys(catalog, schemaPattern, tableName);
        }
        return rows;    
	}

    @Override
	public RowIdentifierInfo[] getBestRowIdentifier(String catalog, String schemaPattern, String tableName,
			int scope) throws Exception
	{
    	// Also null without a delegate.
    	RowIdentifierInfo[] rows = null;
        if (delegate != null)
        {
        	rows = delegate.getBestRowIdentifier(catalog, schemaPattern, tableName, scope);
        }
        return rows;
	}

    @Override
	public LocalizedStringSet[] getProcedures(String catalog, String schemaPattern,
			String procedureNamePattern) throws Exception
	{
    	LocalizedStringSet[] rows = new LocalizedStringSet[0];
        if (delegate != null)
        {
            rows = delegate.getProcedures(catalog, schemaPattern, procedureNamePattern);
        }
        return rows;    }

	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalog, String categoryNameTemp, String markerName)
	 		throws Exception
	 	{

        	ProcedureColumnInfo[] rows = new ProcedureColumnInfo[0]; 
			if(delegate !=null)
            {
				rows = delegate.getProcedureColumns(catalog, categoryNameTemp, markerName);
			}
			return rows;
	}

    @Override
	public LocalizedStringSet[] getFunctions(String catalog, String wordPattern, String funcReturnTypeName)
    		throws Exception 
        {        
    	LocalizedStringSet[] rows = new LocalizedStringSet[0];
        if (delegate != null)
    	{
        	rows = delegate.getFunctions(catalog, wordPattern, funcReturnTypeName);
    	}
    	return rows;    
        }

	@Override
	public ProcedureColumnInfo[] getFunctionColumns(String catalogName, String returnTypeCondition, String argCondition)
			throws Exception
	{
    		ProcedureColumnInfo[] rows = new ProcedureColumnInfo[0];
	        if (delegate != null)
		    {
		        rows = delegate.getFunctionColumns(catalogName, returnTypeCondition, argCondition);
		    }
		    return rows;	
	}

    @Override
    public SiteContext createResultSet(ResultHolder command) throws Exception
    {
        // Null without a delegate, as with createReader and createCursor.
        SiteContext tmp = null;
        if (delegate != null)
        {
            tmp = delegate.createResultSet(command);
        }
        return tmp;
    }

    @Override
    public RowReader createReader(SiteContext rowSource) throws
            Exception
    {
        RowReader tmp = null;
        if (delegate != null)
        {
            tmp = delegate.createReader(rowSource);
        }
        return tmp;
    }

    @Override
    public DataBlock createCursor(SiteContext rowSource,
            RowFactory factory, int resultId) throws Exception
    {
        DataBlock tmp = null;
        if (delegate != null)
        {
            tmp = delegate.createCursor(rowSource, factory, resultId);
        }
        return tmp;
    }

    @Override
    public void beginTransaction() throws Exception
    {
        if (delegate != null)
        {
            delegate.beginTransaction();
        }
    }

    @Override
    public void commit() throws Exception
    {
        if (delegate != null)
        {
            delegate.commit();
        }
    }

    @Override
    public void rollback() throws Exception
    {
        if (delegate != null)
        {
            delegate.rollback();
        }
    }

    @Override
    public SchemaConnection openSession() throws Exception
    {
        // Hands out the delegate itself rather than a new session, and null when none was given.
        return delegate;
    }

    @Override
    public void setContext(SiteContext rowSource) throws Exception
    {
        if (delegate != null)
        {
            delegate.setContext(rowSource);
        }
    }


	@Override
	public void close() throws Exception
	{
		// Only a delegate that is also a CloseableConnection is closed; owner is never closed
		// here.
		if(delegate instanceof CloseableConnection)
		{
			((CloseableConnection) delegate).close();
		}
	}
}
