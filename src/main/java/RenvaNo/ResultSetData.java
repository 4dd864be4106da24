package RenvaNo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

// Rows of a result set to be written as text (COM_QUERY) or binary (COM_STMT_EXECUTE) row packets; getValue reads the current row.
class ResultSetData implements ColumnSet {
    private final MySqlColumnDefinition[] columns;
    private final boolean binary;
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private int current = -1;

    public ResultSetData(MySqlColumnDefinition[] columns, boolean binary) {
        this.columns = columns;
        this.binary = binary;
    }

    public void addRow(Object[] values) {
        rows.add(values);
    }

    // makes row the current one (binary rows are written from it)
    public void moveTo(int row) {
        current = row;
    }

    public int getRowCount() {
        return rows.size();
    }

    public boolean isBinary() {
        return binary;
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public MySqlColumnDefinition getColumn(int index) {
        return columns[index];
    }

    public Object getValue(int col) {
        return current < 0 || current >= rows.size() ? null : rows.get(current)[col];
    }

    // the text form of a value (row -1: the current row)
    public String getString(int row, int col) {
        Object value = row < 0 ? getValue(col) : rows.get(row)[col];
        if (value == null)
            return null;
        if (value instanceof Boolean)
            return ((Boolean) value) ? "1" : "0";
        if (value instanceof java.sql.Timestamp || value instanceof java.sql.Time || value instanceof java.sql.Date)
            return value.toString().replaceAll("\\.0$", "");
        if (value instanceof java.util.Date)
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) value);
        if (value instanceof byte[])
            return new String((byte[]) value, Charsets.DEFAULT);
        return value.toString();
    }
}
