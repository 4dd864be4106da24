/*
 * Serves the connection's last result as the system table sys_lastresultinfo. Both columns and
 * rows are read live from the ClientConnection behind the schema connection, so the table holds no
 * data of its own.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.List;

class LastResultInfoTable extends SystemTable
{
    public LastResultInfoTable() throws Exception
    {
        super("sys_lastresultinfo");
    }

    @Override
    public void initialize() throws Exception
    {

    }

    @Override
    public ColumnInfo[] getColumns(SchemaConnection schemaConnection)
    {
        // This requires a DelegatingDatabase that wraps a ClientConnection; any other type throws
        // ClassCastException.
        ClientConnection connection = (ClientConnection) ((DelegatingDatabase) schemaConnection).getConnection();
        List c = connection.getResultMetadata().getColumnList();
        return (ColumnInfo[]) c.toArray(new ColumnInfo[c.size()]);
    }

    @Override
    public List<Request> getRows(SchemaConnection conn, Feature cop, Options options) throws Exception
    {
        ClientConnection connection = (ClientConnection) ((DelegatingDatabase) conn).getConnection();
        
        LastResult vc = connection.getLastResult();
        List vcr;
        // Batch results are used when the last result was a batch. A null list from either source
        // becomes an empty list.
        if (vc.isBatch())
        {
            vcr = vc.getBatchResults();
        }
        else
        {
            vcr = vc.getResults();

        }
        if (vcr == null)
        {
            return new ArrayList<Request>();
        }
        return vcr;
    }
}
