package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Base of the handlers the result columns of a call go through (BatchCallHandler, RemotingTask): accept hands each
// column to handle (by default onResult); processCall and writeResult add it, numbered in order, to the result's columns.
public abstract class CallHandler {
	private final List<ColumnDefinition> results = new ArrayList<ColumnDefinition>();

	protected void handle(ColumnDefinition call) throws Exception {
		onResult(call);
	}

	protected void onResult(ColumnDefinition column) throws Exception {
		writeResult(column);
	}

	protected void processCall(ColumnDefinition call) throws Exception {
		writeResult(call);
	}

	protected void writeResult(ColumnDefinition column) {
		results.add(new ColumnDefinition(results.size(), column));
	}
}
