package RenvaNo;

// Makes each operation an item of the scripts run with the given state.
public class OperationRunner {
    public static void run(RequestParameters p, Operation[] operations) {
        for (Operation operation : operations)
            p.setItem(operation.getName(), new DynamicAttributeStore(operation));
    }
}
