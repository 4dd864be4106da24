package RenvaNo;

// How SharePointDriverConfig.createExecutor stacks the connection: DIRECT on the core layer, WRAPPED behind a WrappingConnection.
public enum AccessMode {
	DIRECT, WRAPPED
}
