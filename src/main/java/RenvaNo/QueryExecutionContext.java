/*
 * Abstract per-query context that exposes a record source, schema information, a start and end key
 * and a condition, plus a settable execution scope.
 */
package RenvaNo;

public abstract class QueryExecutionContext
{
    public abstract boolean isOpen();

    /**
     * Returns null when there is no record source, and otherwise the source's cached value for the
     * column.
     */
    public Object resolveValue(String columnName)
        throws Exception
    {
        SharePointContext source = getRecordSource();
        if (source == null) return null;
        return source.getCachedValue(columnName);
    }

    public abstract SharePointContext getRecordSource();
    public abstract ExpressionEvaluator getSchemaInfo();

    public abstract ValueConverter getStartKey();
    public abstract ValueConverter getEndKey();
    public abstract QueryOutput getCondition();

    public ExecutionScope getContext() { return context; }
    public void setContext(ExecutionScope value) { context = value; }

    private ExecutionScope context;
}
