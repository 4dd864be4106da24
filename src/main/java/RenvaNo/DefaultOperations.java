package RenvaNo;

// The driver's operations: the registry of SharePointDriverConfig.operationClasses.
public class DefaultOperations {
    public static OperationRegistry create() {
        return new OperationRegistry(SharePointDriverConfig.operationClasses);
    }
}
