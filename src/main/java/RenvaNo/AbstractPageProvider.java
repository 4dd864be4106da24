/*
 * Reads query results page by page through the subclass's fetchRows and hasMore, and caches the
 * first usable batch in rows. getRows drives the work. It tolerates a missing-key error when the
 * connection allows it, keeps fetching past empty batches while hasMore is true, splits leading
 * schema-marker rows from data, and trims the result by the paging mode. For procedure calls it
 * also derives procedureParams from the procedure's column descriptor and, unless an output schema
 * is enforced, from the returned row names. close drops the cache, clears any state store in the
 * registry and releases statementId.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractPageProvider implements ResultSource, PageProvider {

	/**
	 * Set by getRows when a missing-key failure is swallowed, and read back through getError.
	 */
	protected Exception error;
	
	protected Hashtable properties;

	protected final Pager pager;

	protected ResultHolder command;

	protected Object parameters;

	protected int pagingMode;

	protected SiteContext rowSource; 

	protected ClientConnection connection;

    protected RequestContext registry; 

    protected QueryContext context; 
    
    protected List<PropertyBag> rows;
    
    protected List<PropertyBag> schemaRows;
    
	protected boolean exhausted;
	
	/**
	 * Filled in only when the row source is an ExecutableRowSource with an execution; otherwise it
	 * stays null.
	 */
	protected DataBlock sourceCursor = null;
    
	/**
	 * Reset to null when a batch carries schema-marker rows; otherwise built by
	 * buildProcedureParams for procedure calls.
	 */
	protected SchemaContext procedureParams;

	protected int statementId;

	protected long lastUsed;

	
	protected long createdTime;

	protected LinkedList<String> pendingOutputs;

	
	protected boolean active = true;
	
	protected AbstractPageProvider(QueryContext context, ClientConnection connection, RequestContext registry,
			Hashtable properties, SiteContext rowSource, ResultHolder command, Object parameters, int pagingMode) throws ServiceException
	{
		this.context = context;
		this.connection = connection;
		this.properties = properties;
		this.rowSource = rowSource;
		this.command = command;
		this.pagingMode = pagingMode;
		this.registry = registry;
		this.parameters = parameters;
		exhausted = false;
		createdTime = System.currentTimeMillis();
		pendingOutputs = new LinkedList<String>();
		this.registry.setAttribute("pageprovider", this);
		pager = createPager(connection, rowSource);
		if(this.rowSource instanceof ExecutableRowSource && ((ExecutableRowSource)this.rowSource).getExecution() != null){
			sourceCursor = ((ExecutableRowSource)this.rowSource).getExecution().getCursor();
		}
	}

	/**
	 * Uses the PagerFactory stored on the connection under AttributeKey.PagingMode; with none set
	 * it returns null, so pager can be null for the provider's whole life.
	 */
	public Pager createPager(SharePointContext connection, SiteContext rowSource) {
		PagerFactory pagingMode = (PagerFactory) connection.getAttribute(AttributeKey.PagingMode);
		if (pagingMode != null)
		{
			return pagingMode.create(connection, rowSource);
		}
		return null;
	}

	@Override
	public List<PropertyBag> getSchemaRows() throws Exception {
		return schemaRows;
	}
	@Override
	public SchemaContext getProcedureParams() throws Exception {
		return procedureParams;
	}

	@Override
	public List<PropertyBag> getRows() throws Exception
	{
		// Once set, rows is returned as is on every later call until close resets it to null.
		if(rows != null){
			return rows;
		}
		List<PropertyBag> batchRows;
		try{
			batchRows = fetchRows();
		}catch(ServiceException se){
			// A missing-key failure becomes an empty batch, with the exception kept in error,
			// unless the connection option ThrowsKeyNotFound is true; any other ServiceException
			// is rethrown.
			if(ExceptionConverter.findMissingKey(se) != null && !connection.getBooleanOption("ThrowsKeyNotFound", false)){
				batchRows = new ArrayList<>();
				error = se;
			}
			else{
				throw se;
			}
		}
		// exhausted is already true here only if fetchRows set it; then empty batches are skipped
		// while hasMore reports more, and the batch reached is cached without schema or paging
		// handling.
		if(exhausted)
		{
			while((batchRows == null || batchRows.size() == 0) && hasMore())
			{
				batchRows = fetchRows();
			}
			rows = batchRows;
		}
		else
		{
		// Each pass handles the current batch; a non-empty batch ends the loop after one pass,
		// while an empty one triggers another fetch while hasMore is true.
		while (!exhausted)
			{
				if(ColumnUtils.isProcedureCall(command, connection)){
					QualifiedName schemaName;
					// The procedure name comes from the parsed query, else from the "SpName"
					// command property, else a placeholder, so buildProcedureParams always gets a
					// name.
					if(command.getQuery().getProcedure() == null ){
						schemaName = (QualifiedName)command.getProperties().get("SpName");
					}else{
						schemaName = new QualifiedName(command.getQuery().getProcedure().getCatalog(), command.getQuery().getProcedure().getSchema(), command.getQuery().getProcedure().getName(), null);
					}
					if(schemaName == null){
						schemaName = QualifiedName.named("DUMMY").build();
					}
					if(containsSchemaRows(batchRows)){
						this.procedureParams = null;
					}else{
						this.procedureParams = buildProcedureParams(schemaName.getCatalog(), schemaName.getSchema(),
								schemaName.getName(), batchRows);
					}
					// Schema-only mode caches an empty list; single-row mode keeps just the first
					// row and leaves rows as it was (null on the first call) when the batch is
					// empty; any other mode keeps the whole batch.
					if(ExecuteFlags.isSchemaOnly(pagingMode))
						rows = new ArrayList<>();
					else if(ExecuteFlags.isSingleRow(pagingMode))
						{
							if(batchRows != null && batchRows.size() > 0)
							{
								List<PropertyBag> tmp = new ArrayList<>();
								tmp.add(batchRows.get(0));
								rows = tmp;
							}
				
						}
					else
					{
						rows = batchRows;
					}
				}else{
					if(containsSchemaRows(batchRows)){
						// Schema-marker rows are collected only until the first data row that
						// follows at least one of them: for S,S,D,S the schema rows are S,S and
						// the data rows D,S; for D,S,D the schema row is S and the data rows D,D,
						// because no schema row had been seen before the leading D.
						boolean shouldStillMatch = true;
						schemaRows = new ArrayList<PropertyBag>();
						List<PropertyBag> actualRows = new ArrayList<PropertyBag>();
						for(int i = 0; i < batchRows.size(); i++){
							PropertyBag bag = batchRows.get(i);
							if(shouldStillMatch && bag.getValue("@isschema") != null){
								schemaRows.add(bag);
							}else{
								if(schemaRows.size() > 0){
									shouldStillMatch = false;
								}
								actualRows.add(bag);
							}
						}
						if(ExecuteFlags.isSchemaOnly(pagingMode))
							rows = new ArrayList<>();
						else if(ExecuteFlags.isSingleRow(pagingMode))
							{
								if(actualRows != null && actualRows.size() > 0)
								{
									List<PropertyBag> tmp = new ArrayList<>();
									tmp.add(actualRows.get(0));
									rows = tmp;
								}
					
							}
						else
						{
							rows = actualRows;
						}
					}
					else{
						if(ExecuteFlags.isSchemaOnly(pagingMode))
							rows = new ArrayList<>();
						else if(ExecuteFlags.isSingleRow(pagingMode))
						{
							if(batchRows != null && batchRows.size() > 0)
							{
								List<PropertyBag> tmp = new ArrayList<>();
								tmp.add(batchRows.get(0));
								rows = tmp;
							}
				
						}
						else
						{
							rows = batchRows;
						}
					}
				}
			if(batchRows==null || batchRows.size() == 0){
				if(hasMore())
					batchRows = fetchRows();
				else
					exhausted=true;
			}
			else{
				exhausted=true;
				}
			}
		}
		return rows;
	}
	


	/**
	 * May return null or an empty list, and getRows treats both as an empty batch.
	 */
	protected abstract List<PropertyBag> fetchRows() throws Exception;

	/**
	 * Runs the task synchronously and raises only the first collected error, which must be a
	 * ServiceException or the cast fails.
	 */
	protected static void execute(ClientConnection connection, ClientTask task) throws Exception{
		QueryExecutor processor = new QueryExecutor(connection,
				task);
		processor.run();
		List errors = processor.getErrors();
		if (errors.size() > 0)
		{
			throw (ServiceException) errors.get(0);
		}
	}

	/**
	 * Same error rule as execute, but for an executor the caller has already run.
	 */
	protected List<PropertyBag> collectRows(QueryExecutor processor) throws Exception{
		List rows = processor.getRows();
		List errors = processor.getErrors();
		if (errors.size() > 0)
		{
			throw (ServiceException) errors.get(0);
		}
		return rows;
	}
	/**
	 * Shallow copy, so keys and values are shared with the source; null input yields a new empty
	 * table.
	 */
	protected static Hashtable copyProperties(Hashtable properties)
	{
		if (properties == null)
		{
			return new Hashtable();
		}
		Hashtable newProperties = new Hashtable();
		Enumeration certificateAliases = properties.keys();
		while (certificateAliases.hasMoreElements())
		{
			Object key = certificateAliases.nextElement();
			newProperties.put(key, properties.get(key));
		}
		return newProperties;
	}


	@Override
	public void close() throws Exception
	{
	    // With the cache gone, the next getRows call fetches instead of returning the old page.
	    if(rows!=null)
		{
	    	this.rows=null;
	    }

	    // Any state store the registry holds under "statestore" is cleared before statementId goes
	    // back to the connection's statement manager.
	    StateStore statefulRequest = (StateStore)this.registry.getAttribute("statestore");
	    if(statefulRequest!=null)
	    {
	    	statefulRequest.clear();
	    }
		StatementManager statementPool = connection.getStatementManager();
		statementPool.release(statementId);

	}
	
	public void deactivate()
	{
		active = false;
	}
	
	@Override
	public abstract boolean hasMore() throws Exception;

	@Override
	public abstract String getQueryText() throws Exception;
	@Override
	public abstract void setQueryText(String dataSource);
	@Override
	public Exception getError() {
		return error;
	}

	// the SQL of the query the pages are read for
	public String getSql() {
		QueryCommand query = command == null ? null : command.getQuery();
		return query == null ? null : query.getText();
	}
	
	protected boolean containsSchemaRows(List<PropertyBag> rows)
	{
		if(rows != null && rows.size() > 0){
			for(int i = 0; i < rows.size(); i++){
				PropertyBag bag = rows.get(i);
				try{
					if(bag.getValue("@isschema") != null){
						return true;
					}
				}catch(ServiceException e){
					// a row that cannot be read is skipped
				}
			}
		}
		return false;
	}

	/**
	 * Builds the parameter schema in two stages: descriptor columns first, then, unless output
	 * schema is enforced, one string column for each name found in the returned rows, compared
	 * case-insensitively so each name appears once.
	 */
	private SchemaContext buildProcedureParams(String catName, String sqlSchemaName,
			String sqlSPName, List<PropertyBag> rows) throws Exception
	{
		CallableDescriptor dmd = connection.getProcedureColumnDescriptor(catName, sqlSchemaName, sqlSPName);
		final boolean mapResultColumnsAsOutput = connection.getBooleanOption("MapResultColumnsAsOutParameters", false);
		List<ColumnDefinition> params = new ArrayList<ColumnDefinition>();
		List<String> paramNames = new ArrayList<String>();
		if(dmd.getColumnCount() > 0)
		{
			for(int i = 0; i < dmd.getColumnCount(); i++){
				// Only descriptor columns of kind 3 are kept, plus kind 4 when the
				// MapResultColumnsAsOutParameters option is on.
				if(dmd.getColumnKind(i) != 3)
				{
					if(!mapResultColumnsAsOutput || dmd.getColumnKind(i) != 4)
					continue;
				}
				String catalogName = dmd.getCatalogName(i);
				String schema = dmd.getSchemaName(i);
				String procedureName = dmd.getProcedureName(i);
				String columnName = dmd.getColumnName(i);
				int sqlDataType = dmd.getDataType(i);
				int precision = dmd.getPrecision(i);
				int scale = dmd.getScale(i);
				String typeName = dmd.getTypeName(i);
				typeName=ObjectFilter.normalizeTypeName(typeName);
				params.add(ObjectFilter.createColumn(catalogName, schema, procedureName,
						columnName, sqlDataType+"", scale, typeName, false, true, null, "", "", precision+"", false, null, false));
				paramNames.add(columnName);
			}
		}
		// Enforcement comes from a connection attribute; for a procedure name that is not a
		// pattern, a true "WildcardOutput" procedure attribute turns it back off.
		boolean enforceProcedureSchema = connection.getBooleanAttribute(AttributeKey.EnforceStoredProcedureOutputSchema, false);
		
		if(enforceProcedureSchema && !ObjectFilter.isPattern(sqlSPName))
		{
			LocalizedStringSet[] attrs = connection.getProcedureAttributes(catName, sqlSchemaName, sqlSPName);
			if(attrs.length > 0)
			{
				String ignoreChecking = attrs[0].getValue(
						"WildcardOutput");
				enforceProcedureSchema = !StringHelper.toBoolean(ignoreChecking, false);
			}
		}
		
		// A missing catalog or schema falls back to the connection's current one for the
		// row-derived columns.
		String catalogName = catName;
		if(catalogName == null)
		{
			catalogName = connection.getCatalog();
		}
		String schema = sqlSchemaName;
		if(schema == null)
		{
			schema = connection.getSchema();
		}

		// pos counts the row-derived columns from 0 and is passed in the argument slot that
		// carries the scale for descriptor columns.
		int pos = 0;
		HashMap rowOfMap = null;
		if(!enforceProcedureSchema)
		{
			// The first row must be a MapRow here or the cast fails; if it exposes a map, its
			// sorted keys are the only source of extra columns.
			if(rows !=null && rows.size() > 0 && ((MapRow)rows.get(0)).hasMap())
			{
				rowOfMap = ((MapRow)rows.get(0)).getMap();
			}
			if(rowOfMap !=null){
				OrderedKeySet properties = new OrderedKeySet(rowOfMap);
				properties.sort();
					for(int k = 0; k < properties.size(); k++)
					{
						String key = (String)properties.keyAt(k);
						if(!containsName(paramNames, key)){
							params.add(ObjectFilter.createColumn(catalogName, schema, sqlSPName,
									(String)properties.keyAt(k), "2000", pos++, "string", false, true, null, "", "", "", false, null, false));
							paramNames.add(key);
						}
					}
			}else if(rows != null){
			for(PropertyBag dataRow:rows)
			{
			String[] colNames = dataRow.getNames();
			
			int count = 0;
			for(int j = 0; j < colNames.length; j++){
				String name = colNames[j];
				// rowOfMap is null in this branch, so count is the number of values under the
				// name; connections that collapse repeated values cap it at 1.
				count = rowOfMap == null ? dataRow.getValueCount(name) : 1;
				if(connection.collapsesRepeatedValues())
					count = count > 0 ? 1 : 0;
				// A repeated name adds a group column plus numbered ones: "tag" with 3 values
				// gives tag#, tag#1, tag#2 and tag#3, while a single value gives just tag.
				if(count > 1 ){
					String groupName = name + "#";
					if(!containsName(paramNames, groupName)){
					params.add(ObjectFilter.createColumn(catalogName, schema, sqlSPName,
							groupName, "2000", pos++, "string", false, true, null, "", "", "", false, null, false));
					paramNames.add(groupName);
					}
				}
				for(int k= 0; k < count; k++){
					String attName = name;
					if(count > 1){
						attName = attName + "#" + StringHelper.fromInt(k + 1);
					}
					// "rows@next" is never turned into a parameter column.
					if(!StringHelper.equalsIgnoreCase(attName, "rows@next") && !containsName(paramNames, attName)){
					params.add(ObjectFilter.createColumn(catalogName, schema, sqlSPName, attName,
							"2000", pos++, "string", false, true, null, "", "", "", false, null, false));
					paramNames.add(attName);
					}
				}
			}
		}
		}
		}	
		return new SchemaContext(params.toArray(new ColumnDefinition[params.size()]));
	
	}
	private boolean containsName(List<String> paramNames, String name){
		for(String item: paramNames){
			if(StringHelper.equalsIgnoreCase(item, name))
				return true;
		}
		return false;
	}
}
