/*
 * Writes the rows of an INSERT INTO, DELETE or MERGE statement's source query to a list through
 * property-bag requests, in batches. initialize copies the request input into outputWriter, takes
 * the connection, query and parameters from context attributes, adds equality values from the
 * WHERE clause and clamps the batch size. dispatchWrite then chooses batch or legacy mode. In
 * batch mode, writeBatches runs the source query and writeItems sets each row's values on a
 * per-batch writer, indexed by row. invokeOperation sends each full batch, then the writer is
 * reset from outputWriter. Failures are held in error and thrown according to batchMode and
 * continueOnError.
 */
package RenvaNo;

import java.util.Hashtable;
import java.util.Vector;

public class ListItemBatchWriter
{
    public static final String[] SUPPORTED_FIELD_TYPES =
    {
        "lookup", "lookupmulti", "user",
        "usermulti", "taxonomyfieldtype", "taxonomyfieldtypemulti"
    };

    /**
     * Handed to ColumnUtils.flushRows at the end of writeBatches.
     */
    protected Vector<PropertyBag> rows = new Vector<PropertyBag>();

    protected boolean batchMode;
    /**
     * The first failure that is kept. resolveListQuery stores it, and captureError stores one only
     * when none is held yet. writeBatches and throwIfFailed throw it.
     */
    protected ServiceException error = null;
    /**
     * Kept as text and parsed with a default of true in throwIfFailed.
     */
    protected String continueOnError;
    protected int batchSize;
    protected Vector extraFields = new Vector();

    protected RequestContext context = null;
    protected PropertyBag outputWriter = null;
    protected ClientConnection connection = null;
    protected ParameterList parameters;
    protected QueryCommand query = null;
    protected CamlQueryBuilder tracker;
    /**
     * Set on each writeBatches call by resolveListName. When true, writeItems uses the fieldname,
     * format and attr_ layout instead of plain field-name keys.
     */
    private boolean isAttachmentList;

    /**
     * Must run before dispatchWrite, because it fills context, outputWriter, connection, query and
     * parameters, which the write path reads.
     */
    protected void initialize(RequestContext context)
        throws ServiceException
    {
        this.context = context;
        outputWriter = context.createProperties();
        StringUtils.copyProperties(context.getInput(), outputWriter, false);
        connection = (ClientConnection) context.getAttribute("connection");
        query = (QueryCommand) context.getAttribute("query");
        parameters = (ParameterList) context.getAttribute("parameters");
        tracker = new CamlQueryBuilder();

        SharePointConnectionConfigurer.applyProperties(context, outputWriter, connection);
        // Equality values from the WHERE clause become base properties, so every batch writer
        // copied from outputWriter carries them.
        addEqualityParams(query, outputWriter);
        outputWriter.set("preauthenticate", "true");

        continueOnError = StringUtils.valueOrDefault(connection.getProperty("continueonerror"), "true");
        // Without a query, batchMode keeps its default of false, so dispatchWrite takes the legacy
        // path.
        if (query != null)
        {
            batchMode = ColumnUtils.isBatchable(query.getStatement());
        }
        // Any size outside 1..4999, such as 0, -5 or 5000, is reset to 4000.
        batchSize = StringUtils.parseInt(connection.getProperty("batchsize"), 4000);
        if (batchSize <= 0 || batchSize > 4999)
        {
            batchSize = 4000;
        }
    }

    protected void dispatchWrite(RequestContext requestContext,
                                 ResultCallback callback,
                                 String parameterName,
                                 String action)
        throws ServiceException
    {
        if (batchMode)
        {
            writeBatches(requestContext, callback, parameterName);
        }
        else
        {
            writeLegacy(requestContext, parameterName, action);
        }
    }

    protected void writeLegacy(RequestContext requestContext,
                               String parameterName,
                               String action)
            throws ServiceException
    {
    }

    protected void writeBatches(RequestContext requestContext,
                                ResultCallback callback,
                                String parameterName)
        throws ServiceException
    {
        // Runs before the copy below because it may set "List" on outputWriter to the table's
        // internal name, and the new writer must pick that up.
        isAttachmentList = resolveListName(outputWriter);

        PropertyBag writer = requestContext.createProperties();
        StringUtils.copyProperties(outputWriter, writer, false);

        // Also copies the statement's continueonerror onto writer for the sps operations. The
        // returned action later picks the handler in invokeOperation.
        String action = mapOperation(writer, callback, parameterName);

        // Null either when execution failed (error is then set) or when the result is not a
        // RowReader.
        RowReader listItems = resolveListQuery(connection, query);
        ColumnMapping itemSpec = new ColumnMapping(listItems, query, connection);

        // A null reader with no stored error ends quietly, and a stored error is thrown.
        if (listItems == null)
        {
            if (error != null) throw error;
            return;
        }
        int count = writeItems(writer, callback, listItems,
                itemSpec, parameterName, action);

        // writeItems has already sent every full batch, and count is the number of leftover rows,
        // so only a partial final batch is sent here. For example, 9000 rows with batchSize 4000
        // are sent as 4000 and 4000 inside writeItems, then 1000 here.
        if (count > 0)
        {
            invokeOperation(writer, callback, parameterName, action);
        }

        // Rows are flushed before throwIfFailed, so they are flushed even when an error is then
        // thrown.
        ColumnUtils.flushRows(context, rows);

        throwIfFailed();
    }

    /**
     * Any exception from building or executing the query is wrapped into error instead of
     * propagating, and null is returned.
     */
    private RowReader resolveListQuery(ClientConnection conn,
                                 QueryCommand command)
    {
        try
        {
            Node source = extractSourceNode(command);
            QueryResult result = conn.execute(source);
            return result instanceof RowReader ? (RowReader) result : null;
        }
        catch (Exception ex)
        {
            error = ErrorFactory.wrap(ex);
            return null;
        }
    }

    /**
     * Returns the number of rows in the last, unsent batch, which is 0 when there are no rows or
     * the row count is an exact multiple of batchSize.
     */
    protected int writeItems(PropertyBag writer,
                             ResultCallback callback,
                             RowReader listItems,
                             ColumnMapping itemSpec,
                             String parameterName,
                             String action)
        throws ServiceException
    {
        int i = 0;

        try {
        while (listItems.next())
        {
            for (int j = 0; j < itemSpec.columns.length; j++)
            {
                ColumnDefinition column = itemSpec.columns[j];
                // Columns are located by name in the reader. A missing column (negative index) or
                // a row without a value sets nothing for that column.
                int idx = listItems.findColumn(itemSpec.columnNames[j]);

                if (idx >= 0 && listItems.hasValue(idx))
                {
                    String fieldName = columnInternalName(column);
                    String value = listItems.getString(idx);

                    if (isAttachmentList)
                    {
                        writer.setAt("fieldname", fieldName, j);
                        writer.setAt("format", StringUtils.valueOf(column.getMaxLength()), j);
                        writer.setAt("attr_" + fieldName, value, i);
                    }
                    else
                    {
                        // Each value is keyed by internal field name and by i, the row's index
                        // within the current batch.
                        writer.setAt(fieldName, value, i);
                    }

                    // Called once per value written, with the row index in the batch.
                    onItemWritten(writer, i);
                }
            }
            i++;
            // When the batch fills, itemcount is set and the batch is sent. The writer is then
            // emptied, refilled from outputWriter, and given continueonerror again by
            // mapOperation, so the next batch restarts at index 0 with the same base properties.
            if (i == batchSize)
            {
                writer.set("itemcount", StringUtils.valueOf(i));
                invokeOperation(writer, callback, parameterName, action);
                i = 0;
                writer.remove("*");
                StringUtils.copyProperties(this.outputWriter, writer, false);
                mapOperation(writer, callback, parameterName);
            }
        }
        } catch (ServiceException e) {
            // ServiceExceptions pass through unchanged, and any other exception, including one
            // from the reader, is wrapped by ErrorFactory.
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
        // Records the size of the final partial batch for the caller to send.
        writer.set("itemcount", StringUtils.valueOf(i));
        return i;
    }

    /**
     * Hook for subclasses, invoked after each value is set. It does nothing here.
     */
    protected void onItemWritten(PropertyBag writer,
                                 int index)
        throws ServiceException
    {
    }

    /**
     * Returns the source query for INSERT INTO, DELETE and MERGE statements, and null for any
     * other statement.
     */
    public Node extractSourceNode(QueryCommand command)
    {
        Node node = command.getStatement();

        if (node instanceof InsertIntoStatement)
        {
            return command.getInsert().getSourceQuery();
        }
        if (node instanceof DeleteStatement)
        {
            return command.getDelete().getSourceQuery();
        }
        if (node instanceof MergeStatement)
        {
            return command.getMerge().getSourceQuery();
        }
        return null;
    }

    /**
     * Returns true and stores "List" when table metadata gives a non-empty InternalTableName.
     * Without that name, it returns true only when the qualified name equals "Attachments"
     * ignoring case. Without table metadata it returns false.
     */
    private boolean resolveListName(PropertyBag writer)
            throws ServiceException
    {
        String className = query.getStatement().getQualifiedName();

        if (ColumnUtils.hasTableMetadata(context))
        {
            String alternate = ColumnUtils.getTableInfo(context, className, true)
                    .getValue("InternalTableName");

            if (!StringUtils.isNullOrEmpty(alternate))
            {
                writer.set("List", alternate);
                return true;
            }
            return StringUtils.equalsIgnoreCase(className, "Attachments");
        }
        return false;
    }

    /**
     * Prefers a non-empty internalcolumnname property and otherwise falls back to the column's
     * type name.
     */
    private String columnInternalName(ColumnDefinition column)
    {
        if (!StringUtils.isNullOrEmpty(column.getValue("internalcolumnname")))
        {
            return column.getValue("internalcolumnname");
        }
        return column.getTypeName();
    }

    /**
     * Matches the operation name ignoring case, and casts callback to the matching sps statement
     * type to read its continueOnError. A callback of another class for these names fails the
     * cast. Other names come back unchanged.
     */
    private String mapOperation(PropertyBag writer,
                                        ResultCallback callback, String opName)
            throws ServiceException
    {
        if (StringUtils.equalsIgnoreCase(opName, "spsInsert"))
        {
            SpsInsertStatement insert = (SpsInsertStatement) callback;
            writer.set("continueonerror", insert.continueOnError);
            return "insert";
        }
        if (StringUtils.equalsIgnoreCase(opName, "spsUpdate"))
        {
            SpsUpdateStatement update = (SpsUpdateStatement) callback;
            writer.set("continueonerror", update.continueOnError);
            return "update";
        }
        if (StringUtils.equalsIgnoreCase(opName, "spsDelete"))
        {
            SpsDeleteStatement delete = (SpsDeleteStatement) callback;
            writer.set("continueonerror", delete.continueOnError);
            return "delete";
        }
        return opName;
    }

    /**
     * The actions insert, update and delete (ignoring case) each go to their own handler. Any
     * other name goes to a view handler for the three view operations, and otherwise to the
     * general dispatcher. Those last two paths require context to be a ContextRequest.
     */
    private void invokeOperation(PropertyBag writer,
                                 ResultCallback callback, String opName,
                                 String action)
            throws ServiceException
    {
        if (StringUtils.equalsIgnoreCase(action, "insert"))
        {
            context.execute(
                    new ListItemBatchUpdater(), writer, callback);
        }
        else if (StringUtils.equalsIgnoreCase(action, "update"))
        {
            writer.set("itemid", "placeholder");
            context.execute(new SharePointListWriter(),
                    writer, callback);
        }
        else if (StringUtils.equalsIgnoreCase(action, "delete"))
        {
            writer.set("itemid", "placeholder");
            context.execute(new ListItemDeleter(),
                    writer, callback);
        }
        else if (isViewOperation(opName))
        {
            ((ContextRequest) context).execute(
                    ViewsOperationHandler.isViewOperation(opName),
                    writer, callback);
        }
        else
        {
            ((ContextRequest) context).execute(
                    SpsOperationDispatcher.isViewOperation(opName),
                    writer, callback);
        }
    }

    private boolean isViewOperation(String opName)
    {
        return StringUtils.equalsIgnoreCase(opName, "spsAddView") ||
                StringUtils.equalsIgnoreCase(opName, "spsUpdateView") || StringUtils.equalsIgnoreCase(opName, "spsDeleteView");
    }

    /**
     * Keeps the text up to and including the first ";#", so "12;#Title" gives "12;#". Null or
     * empty input is returned as is.
     */
    protected String stripVersionSuffix(String value)
    {
        if (StringUtils.isNullOrEmpty(value))
        {
            return value;
        }
        int pos = value.indexOf(";#");
        if (pos >= 0)
        {
            value = value.substring(0, pos + 2);
        }
        return value;
    }

    /**
     * Takes everything before the last "/" and then normalizes it, so "a/b/c.txt" gives "a/b"
     * before normalizePath. Input without a slash, or empty input, gives "".
     */
    protected static String parentFolderOf(String filePath)
    {
        String parent = "";
        if (!StringUtils.isNullOrEmpty(filePath) && filePath.contains("/"))
        {
            parent = filePath.substring(0, filePath.lastIndexOf("/"));
            parent = StringUtils.normalizePath(parent);
        }
        return parent;
    }

    /**
     * Compares the list's other:baseTemplate property with DocumentLibrary, ignoring case.
     */
    public static boolean isDocumentLibrary(TableInfo list)
    {
        return StringUtils.equalsIgnoreCase("DocumentLibrary",
                list.getProperty("other:baseTemplate"));
    }

    /**
     * Takes the text between the first character and "/Forms/", then its last segment. For
     * "/sites/Docs/Forms/All.aspx", pos is 11, the substring is "sites/Docs" and the result is
     * "Docs". If "/Forms/" is absent or at position 0, the result is "". The view must have a
     * defaultviewurl.
     */
    static String folderFromViewUrl(AbstractAttributeStore view)
            throws ServiceException
    {
        String url = view.getString("defaultviewurl");
        String folder = "";
        int pos = url.indexOf("/Forms/");
        if (pos > 0)
        {
            folder = url.substring(1, pos);
            int start = folder.lastIndexOf("/");
            if (start > -1 && !folder.endsWith("/"))
            {
                folder = folder.substring(start + 1);
            }
        }
        return folder;
    }

    /**
     * The first use of a base returns it unchanged and records 1. Each later use increments the
     * count and appends it, giving "Title", "Title2", "Title3".
     */
    protected static String uniqueName(String base,
                                              Hashtable seen)
    {
        String name = base;
        if (seen.containsKey(base))
        {
            int count = ((Integer) seen.get(base)).intValue();
            count++;
            name = name + count;
            seen.remove(base);
            seen.put(base, count);
        }
        else
        {
            seen.put(base, 1);
        }
        return name;
    }

    /**
     * Scans the "parameters" attribute for a name match ignoring case and returns the first
     * match's value. It returns null when the attribute is not a ParameterList or nothing matches.
     */
    protected static Object findParameter(RequestContext context,
                                          String name)
            throws ServiceException
    {
        Object obj = context.getAttribute("parameters");
        if (obj != null && obj instanceof ParameterList)
        {
            ParameterList params = (ParameterList) obj;
            for (Parameter param : params)
            {
                if (StringUtils.equalsIgnoreCase(param.getName(), name))
                {
                    return param.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Reads the WHERE clause of an InsertStatement or DeleteStatement. Any other statement passes
     * null, which collectEqualityParams ignores because null matches neither instanceof test.
     */
    public static void addEqualityParams(QueryCommand command,
                                            PropertyBag writer)
            throws ServiceException
    {
        if (command == null) return;
        Node node = command.getStatement();
        if (node != null)
        {
            collectEqualityParams(node instanceof InsertStatement ? ((InsertStatement) node).getWhere()
                    : node instanceof DeleteStatement ? ((DeleteStatement) node).getWhere() : null, writer);
        }
    }

    /**
     * Descends only through AND nodes and records column = value pairs. For WHERE a = 'x' AND b =
     * 'y', both a and b are set on writer. An OR node, or any comparison other than EQUAL between
     * a column and a value, adds nothing.
     */
    private static void collectEqualityParams(AbstractQueryTask expr,
                                              PropertyBag writer)
            throws ServiceException
    {
        if (expr instanceof ComparisonPredicate)
        {
            ComparisonPredicate eq = (ComparisonPredicate) expr;

            if (eq.getOperator() == FilterOperator.EQUAL &&
                    eq.getLeft() instanceof ColumnReference &&
                    eq.getRight() instanceof WildcardExpression)
            {
                ColumnReference reference =
                        (ColumnReference) eq.getLeft();
                String value = ((WildcardExpression)
                        eq.getRight()).getValue().asString(""); // a literal or a bound parameter
                writer.set(reference.getColumnName(), value);
            }
        }
        else if (expr instanceof BetweenExpression)
        {
            BetweenExpression join = (BetweenExpression) expr;

            if (join.getOperator() == LogicalOperator.And)
            {
                if (join.getLeft() instanceof AbstractQueryTask)
                {
                    collectEqualityParams((AbstractQueryTask)
                            join.getLeft(), writer);
                }

                if (join.getRight() instanceof AbstractQueryTask)
                {
                    collectEqualityParams((AbstractQueryTask)
                            join.getRight(), writer);
                }
            }
        }
    }

    /**
     * Builds "[code] text" from the writer's error fields, so code 5 with text "Item missing"
     * gives "[5] Item missing". Empty text adds nothing, and an error already held is kept.
     */
    protected void captureError(PropertyBag writer)
            throws ServiceException
    {
        String errorText = writer.get("errortext");
        String errorCode = writer.get("errorcode");

        if (!StringUtils.isNullOrEmpty(errorText))
        {
            error = (error == null) ?
                    OperationErrorFactory.create(
                            "[" + errorCode + "] " + errorText) :
                    error;
        }
    }

    protected void throwIfFailed()
        throws ServiceException
    {
        // errors are passed on for single-item writes; a batch goes on past them when ContinueOnError
        if ((!batchMode || !StringUtils.parseBoolean(continueOnError, true)) &&
                error != null)
        {
            throw error;
        }
    }
}
