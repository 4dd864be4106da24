/*
 * Runs a query task that handles a plain feature query directly and hands any other command to the
 * base task. resolveMetadata adds struct (TVP) column typing by describing the source tables
 * through a driver connection. optimize rewrites the command through asterisk expansion and local
 * criteria evaluation, and sets executionMode for empty or always-false queries. executeQuery
 * reuses the shared preparedQuery only while a cached result exists and the query text is
 * unchanged. optimize calls invalidate whenever the command node object changes.
 */
package RenvaNo;

import java.util.Hashtable;
import java.util.Objects;

public class DataQueryTask extends BaseQueryTask {
    /**
     * Runs the actual task
     * 
     * @throws Exception
     */
    @Override
    public void run() throws Exception {
        // Only a feature command with no compound part takes the direct path; a command without a
        // feature, or with a compound, goes through the base run.
        if (command.getFeature() != null && command.getCompound() == null) {
            // Statement preparation happens here only when the cache is disabled; fetch runs in
            // either case.
            if (!options.isCacheEnabled()) {
                prepareStatement();
            }

            fetch();
        }
        else {
            super.run();
        }
    }

    @Override
    protected void refresh() throws Exception{
        //for no cache
        if(!options.isCacheEnabled()){
            // With caching enabled, refresh does nothing.
            invalidate();
        }
    }

    @Override
    public void resolveMetadata() throws Exception{
        super.resolveMetadata();
        // The base metadata is always resolved first; struct resolution is skipped in passthrough
        // mode, or when the command has none of feature, insert, update, delete, upsert or execute
        // parts.
        if(passthrough.isEnabled() || (command.getFeature() == null && command.getInsert() == null && command.getUpdate() == null
                && command.getDelete() == null && command.getUpsert() == null && command.getExecute() == null)){
            return;
        }

        // resolve the Struct (TVP) columns
        StructColumnResolver resolver = new StructColumnResolver(context);
        resolver.resolve(command);

        // describe the struct sources through the driver connection
        DataConnection conn = getDataConnection();
        Hashtable<String, SchemaContext> structTables = new Hashtable<String, SchemaContext>();
        // Walks the connection chain to the first DriverConnection; the unconditional break below
        // means at most one driver connection triggers describing, and if the chain holds none,
        // structTables stays empty.
        while(conn != null) {
            if (!(conn instanceof DriverConnection)) {
                conn = conn.getNext();
                continue;
            }
            // Any exception while describing silently ends the describing and keeps the entries
            // already added, so struct typing goes ahead with partial or no schema information.
            try{
                // describe the columns of every source table
                DriverConnection cConn = new DriverConnection(context, null);
                CloneableList sources = QueryUtils.getTables(command.getNode());
                if(sources != null){
                    // Each source table is described by catalog, schema and name; a null
                    // description adds no entry, and a later table with the same name replaces an
                    // earlier one in the map.
                    for(Principal source : (CloneableList<Principal>) sources){
                        ColumnDefinition[] columns = cConn.describeColumns(source.getCatalog(), source.getSchema(), source.getName(), (String) null);
                        if(columns != null){
                            structTables.put(source.getName(), new SchemaContext(columns));
                        }
                    }
                }
            }
            catch(Exception ignore){
            }
            break;
        }

        //for struct type
        StructTypeProvider provider = new StructTypeProvider(context, structTables);
        // Struct types are applied with whatever structTables holds, even when it is empty.
        provider.apply(command);
    }

    @Override
    protected QueryResult processResult(QueryResult srcMeta) throws Exception{
        // The result handler sees the metadata produced by the base processing, and that same
        // object is returned.
        QueryResult tgtMeta = super.processResult(srcMeta);
        context.getResultHandler().handle(tableInfo, command, tgtMeta);
        return tgtMeta;
    }

    @Override
    protected QueryResult executeQuery() throws Exception {
        int timeOut = getTimeout();
        DataConnection dbConnection = getDataConnection();
        // The prepared statement is reused only when it exists, a cached result exists, and its
        // command's query text equals the current one (Objects.equals treats two null texts as
        // equal); otherwise it is prepared again.
        if(preparedQuery != null && cachedResult != null && Objects.equals(preparedQuery.getHolder().getCommand().getQueryText(), command.getQueryText())){
            return dbConnection.execute(preparedQuery, parameters, timeOut);
        }else{
            // A placeholder page carries the row limit and the DataMetadata property into prepare;
            // the new statement replaces preparedQuery for later calls.
            ResultHolder fakePage = new ResultHolder(command, getMaxRows(), null, null);
            Hashtable<String, Object> pageProps = new Hashtable<String, Object>();
            pageProps.put("DataMetadata", getDataMetadata());
            fakePage.setProperties(pageProps);
            preparedQuery = prepare(dbConnection, fakePage);
            return dbConnection.execute(preparedQuery, parameters, timeOut);
        }
    }

    @Override
    public boolean optimize() throws Exception {
        boolean optsModified = false;
        
        // The old node is kept so a reference comparison can later detect whether resolveCommand
        // or the rewrites below swapped in a new node.
        Node oldNode = command.getNode();
        resolveCommand(command);

        //Rewrite "SELECT * " if needed
        boolean rewriteAsterisk = tableInfo!= null && !StringUtils.isNullOrEmpty(tableInfo.getName())
                                    && !tableInfo.isDynamic()
                                    &&context.getBoolean(ConnectionOption.ExpandAsteriskColumn, 
                                            false)
                                    &&!passthrough.isEnabled();
        // Asterisk expansion needs a named, non-dynamic table, the ExpandAsteriskColumn option
        // (default off) and no passthrough; the command is replaced only if the rewritten one
        // differs by equals.
        if(rewriteAsterisk){
            QueryCommand cmd = AsteriskRewriter.rewrite(command, this);
            if(!cmd.equals(command)){
                optsModified = true;
                setCommand(cmd);
            }
        }
        
        //Evaluate the criteria locally if possible
        boolean caseSensitive = StringUtils.equalsIgnoreCase("CaseSensitive", options.get("QueryEngineMode"));
        if(canEvaluateCriteria(caseSensitive)){
            TypedValue result = QueryUtils
                    .evaluate(command.getFeature().getCriteria(), caseSensitive);
            // A non-boolean result leaves the criteria as it is; false sets executionMode to 2,
            // and true removes the criteria because it holds for every row.
            if(result.getType() == DataType.BOOLEAN){
                if(!result.toBoolean(true)){
                    executionMode = 2;
                }else{
                    command.getFeature().setCriteria((Predicate) null);
                    setCommand(command);
                    optsModified = true;
                }
                
            }
        }

        // A feature that selects no columns also sets executionMode to 2.
        if(command.getFeature()!= null
                && command.getFeature().getColumnCount() == 0){
            executionMode = 2;
        }
        
        // This is an identity comparison: any new node object counts as a change and triggers
        // invalidate, even if its content equals the old node.
        if(oldNode != command.getNode()){
            optsModified = true;
            invalidate();
        }
        
        // The non-short-circuit |= makes super.optimize run in every case.
        optsModified |= super.optimize();
        return optsModified;
    }

    @Override
    public boolean isExecutable(){
        // When passthrough is enabled or SupportNoTableQuery is on (default off), every command is
        // executable; otherwise a feature with no table or a dummy table name is not.
        boolean isSuppressNoTableQuery = context.getBoolean(ConnectionOption.SupportNoTableQuery, false);
        if(!passthrough.isEnabled()
                && !isSuppressNoTableQuery
                && command.getFeature() != null
                && (command.getFeature().getTable() == null
                    || QueryUtils.isDummyTable(command.getFeature().getTable()
                                .getName()))){
            return false;
        }

        return true;
    }

    private boolean canEvaluateCriteria(boolean caseSensitive){
        // AllowEvaluateCriteria defaults to true; turning it off disables local evaluation
        // entirely.
        if(!context.getBoolean(ConnectionOption.AllowEvaluateCriteria, 
                true)){
            return false;
        }

        Feature f = command.getFeature();
        if(f != null && f.getCriteria() != null){
            // Criteria over a dynamic table definition are never evaluated locally.
            if(f.getTable() != null
                    && f.getTable().getDefinition() != null
                    && f.getTable().getDefinition().isDynamic()){
                return false;
            }
            // only if the criteria can be evaluated locally
            if(QueryUtils.canEvaluate(f.getCriteria(), caseSensitive)){
                return true;
            }
        }

        return false;
    }
}
