package RenvaNo;

// A site context whose query is being executed: the execution's result (a DataBlock) is the cursor of its rows.
public interface ExecutableRowSource extends SiteContext {
	ResultHolder getExecution();
}
