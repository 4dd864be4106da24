/*
 * Prepares and plans an upsert statement. execute resolves the target and then builds the
 * executor. chooseBatchMode picks a numeric batch mode from the row count and the connection and
 * table options. buildBulkUpsert renders multi-row upsert SQL from the target that execute
 * resolved, so execute has to run first.
 */
package RenvaNo;

public class BulkUpsertStatement
    extends BaseStatement
{
    @Override
    public void execute() throws Exception
    {
        // A skipped context leaves target and executor unchanged.
        if (!context.isSkipped())
        {
            prepareCallableArguments();
            if (hasTarget())
            {
                target = resolveTarget();
            }

            if (!(context.getSettings().isEnabled()) && validateEnabled)
            {
                validate();
            }

            // The executor is created only after the target has been resolved and, if required,
            // validated.
            executor = createExecutor();
        }
    }

    @Override
    protected int chooseBatchMode(MetadataProvider connection, Node inputNode) throws Exception
    {
        if (inputNode instanceof UpsertQuery)
        {
            UpsertQuery select = (UpsertQuery) inputNode;

            // The checks run in this order: zero or one row gives 0, a "General"
            // BatchOperationMode in any case gives 3, a table with BULK_UPSERT gives 1, and
            // anything else gives 2. For example, five rows with mode "General" and BULK_UPSERT
            // set give 3.
            if (select.getRows().size() <= 1)
            {
                return 0;
            }
            if (StringUtils.equalsIgnoreCase("General", context.getOption(ConnectionOption.BatchOperationMode)))
            {
                return 3;
            }
            if (useBulkUpsert())
            {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    @Override
    public void finishStatement() throws Exception
    {
        super.finishStatement();

        // Replaces the command set by the base class with code 8 and "UPSERT", but only when
        // upserts are enabled and the parsed statement has an upsert clause.
        if (upsertEnabled && parsedStatement.getUpsertClause() != null)
        {
            setCommand(8, "UPSERT");
        }
    }

    @Override
    protected boolean useBulkUpsert()
    {
        // BULK_UPSERT must appear as a token in the table's options, and the General batch mode
        // turns it off.
        return StringUtils.containsToken(context.getTableOptions(parsedStatement.getTableName()), "BULK_UPSERT")
            && !StringUtils.equalsIgnoreCase("General", context.getOption(ConnectionOption.BatchOperationMode));
    }

    @Override
    protected boolean hasUpsertTarget()
    {
        return parsedStatement != null
            && parsedStatement.getUpsertClause() != null
            && parsedStatement.getUpsertClause().getQuery() != null;
    }

    @Override
    protected Principal getUpsertQuery()
    {
        if (parsedStatement != null
            && parsedStatement.getUpsertClause() != null
            && parsedStatement.getUpsertClause().getQuery() != null)
        {
            return parsedStatement.getUpsertClause().getQuery().getSource();
        }
        return null;
    }

    @Override
    protected String buildBulkUpsert(
        CloneableList<NamedSchemaElement> tables,
        ColumnDefinition[] columnDefinitions) throws Exception
    {
        // The upsert node and its FromTable source share the same tables list. The source's target
        // is FunctionNames.of(target) rather than target itself.
        UpsertQuery query = new UpsertQuery(null);
        query.setTarget(target);
        query.setElements(tables);
        InsertStatement insertStatement = new FromTable(null);
        insertStatement.setTarget(FunctionNames.of(target));
        insertStatement.setElements(tables);
        query.setSource(insertStatement);
        SqlFormatter formatter = SqlFormatter.create();
        formatter.visit(query);
        return formatter.toSql();
    }
}
