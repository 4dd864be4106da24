package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// A system list or INFORMATION_SCHEMA result built in memory: its rows (one PropertyBag each, values by column name) and its columns.
class RowListResult extends ColumnDefinition implements QueryResult {
    private final ListDefinition[] columns;
    private final List<PropertyBag> rows;
    private final Object source;

    public RowListResult(MetadataSession session, List<PropertyBag> rows, ListDefinition[] columns) {
        this(columns, rows, (Object) session);
    }

    public RowListResult(ListDefinition[] columns, List rows, QueryContext context) {
        this(columns, rows, (Object) context);
    }

    @SuppressWarnings("unchecked")
    private RowListResult(ListDefinition[] columns, List rows, Object source) {
        super("", "");
        this.columns = columns == null ? new ListDefinition[0] : columns;
        this.rows = rows == null ? new ArrayList<PropertyBag>() : (List<PropertyBag>) rows;
        this.source = source;
    }

    @Override
    public ColumnInfo[] getColumnInfos() {
        return columns;
    }

    public List<PropertyBag> getRows() {
        return rows;
    }

    @Override
    public CompletionStatus getStatus() {
        return CompletionStatus.Complete;
    }
}
