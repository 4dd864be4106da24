package RenvaNo;

// Names of the provider settings (connection properties) that tune query execution.
public class ProviderSetting {
	public static final String ParallelPageProviderQueueSize = "ParallelPageProviderQueueSize";
	public static final String DeleteOptimizationBehavior = "DeleteOptimizationBehavior";
	public static final String SupportDeleteAll = "SupportDeleteAll";
	public static final String BatchOperationMode = "BatchOperationMode";
}
