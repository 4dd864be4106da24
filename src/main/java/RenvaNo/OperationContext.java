package RenvaNo;

// A context that runs a sub-operation with its own inputs, its rows going to callback.
public interface OperationContext extends RequestContext {
    default void runOperation(Describable operation, PropertyBag input, ResultCallback callback) throws ServiceException {
        execute(operation, input, callback);
    }
}
