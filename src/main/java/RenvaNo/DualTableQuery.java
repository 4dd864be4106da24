package RenvaNo;

import java.util.List;

// Runs a SELECT ... FROM DUAL (expressions over the one-row dummy table) on a connection's SQL engine.
class DualTableQuery {
    private ClientConnection connection;
    private QueryCommand command;
    private int rowCount = 1;
    private QueryResult result;

    public void setConnection(ClientConnection connection) {
        this.connection = connection;
    }

    public void setCommand(QueryCommand command) {
        this.command = command;
    }

    // the most rows the result keeps
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void run() throws Exception {
        result = connection.execute(command.getStatement());
        if (result instanceof MemoryTable) {
            List<Object[]> rows = ((MemoryTable) result).getRows();
            while (rowCount >= 0 && rows.size() > rowCount)
                rows.remove(rows.size() - 1);
        }
    }

    public QueryResult getResult() {
        return result;
    }
}
