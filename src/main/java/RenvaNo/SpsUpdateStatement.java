/*
 * Runs an UPDATE against a list. execute checks the list name and the SET clause, then calls
 * dispatchWrite. writeLegacy fills outputWriter with the list name, name/value/format entries per
 * column, and the item id, then sends it with this object as the callback. onRow collects each
 * response row and records its error for throwIfFailed.
 */
package RenvaNo;

import java.util.Vector;

public class SpsUpdateStatement extends ListItemBatchWriter implements ResultCallback, Describable {
    /**
     * Holds the reason for the latest validation failure. validateSetClause clears it on each call
     * and execute puts it in its error message.
     */
    private String validationError = null;

    @Override
    public void execute(RequestContext context) throws ServiceException {
        initialize(context);
        String list = query.getStatement().getTableName();
        String operation =  "spsUpdate";
        if (list == null)
            throw OperationErrorFactory.create("The list must be specified.");

        if (!validateSetClause(query.getStatement()))
            throw OperationErrorFactory.create("The {0} query is invalid. Error: {1}", query.getText(), validationError);

        super.dispatchWrite(context, this, operation, list);
    }

    @Override
    protected void writeLegacy(RequestContext context, String operation, String list) throws ServiceException {
        TableInfo tableInfo = ColumnUtils.resolveTable(context, list, false);
        Principal table = query.getStatement().getTable();
        String itemId = "";
        String internalName = tableInfo.getValue("internaltablename");
        outputWriter.set("list", internalName);
        String selectedFields = tracker.getSelectedFields(query.getStatement());
        // Selected field names are lowercased and split on commas, so the membership test further
        // down ignores case.
        Vector selectedFieldsVector = StringUtils.toVector(selectedFields.toLowerCase().split(","));

        ColumnDefinition[] columns = ColumnUtils.getColumns((SharePointContext) connection, table.getCatalog(), table.getSchema(), table.getName());
        CloneableList elements = query.getStatement().getElements();

        for (ColumnDefinition column : columns) {
            String colName = column.getName();
            if (!column.isIndexed()) {
                String colValue = ColumnUtils.getColumnValue(elements, colName);
                // The selected branch comes first, so a selected column is sent with an empty
                // value even when the SET clause assigns it one.
                if(selectedFieldsVector.indexOf(colName.toLowerCase())!=-1) {
                    outputWriter.set("name#",column.getValue("internalcolumnname"));
                    outputWriter.set("value#","");
                    outputWriter.set("format#",column.getMaxLength()+ "");
                }else if(colValue != null){
                    outputWriter.set("name#",column.getValue("internalcolumnname"));
                    outputWriter.set("value#",colValue);
                    outputWriter.set("format#",column.getMaxLength()+ "");
                }
            } else if ((column.isAutoIncrement() && !colName.equals("FileRef")) ){
                if (outputWriter.get(colName) == null) {
                    throw OperationErrorFactory.createFormatted("Specify the {0} column " +
                            " to update data in the {1} table.", colName, list);
                }
                // If several such columns exist, the last one decides the item id.
                itemId = outputWriter.get(colName);
            }
        }

        // itemid is sent as an empty string when no column supplied one.
        outputWriter.set("itemid", itemId);
        // send the request now
        ((ContextRequest) context).send(new SharePointListWriter(), outputWriter, this);
        // Rows gathered by onRow during send are flushed, and then any error they reported is
        // thrown.
        ColumnUtils.flushRows(context, rows);
        throwIfFailed();

    }

    /**
     * Validates the set clause of this statement.
     *
     * @return false if the statement is not an UPDATE statement, some column in set clause is not a general column
     *         or a value is not evaluable, otherwise true.
     */
    private boolean validateSetClause(Node stmnt) {
        // Returns false at the first element that is not a ColumnNode, or whose value is non-null
        // and not evaluable. It returns true only for an UPDATE statement where every element
        // passes.
        validationError = null;

        if (stmnt instanceof UpdateStatement) {
            CloneableList<? extends NamedSchemaElement> elements = stmnt.getElements();
            for (NamedSchemaElement element : elements) {
                if (element instanceof ColumnNode) {
                    Expression value = element.getBaseType();
                    if (value != null && !value.isEvaluable()) {
                        validationError = OperationErrorFactory.format("The value in set clause could not be evaluated.");
                        return false;
                    }
                } else {
                    validationError = OperationErrorFactory.format("The column in set clause MUST be the general column.");
                    return false;
                }
            }
        } else {
            validationError = OperationErrorFactory.format("The statement is not an UPDATE statement.");
            return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void onRow(PropertyBag response) throws ServiceException {
        // Every response row is kept, and its error, if any, is captured for throwIfFailed.
        rows.add(response);
        captureError(response);
    }


}
