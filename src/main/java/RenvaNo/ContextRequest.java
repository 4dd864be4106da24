package RenvaNo;

import java.util.Hashtable;

// The context of an operation request as the engine runs it; perform/runRequest run a sub-operation with its own inputs.
public class ContextRequest extends Command implements OperationContext {
    public ContextRequest(PropertyBag input, Hashtable<String, Object> attributes, ResultCallback callback, RequestContext parent) {
        super(input, attributes, callback, parent);
    }

    public void perform(Describable operation, PropertyBag input, ResultCallback callback) throws ServiceException {
        execute(operation, input, callback);
    }

    // runs a sub-operation; its rows become this context's (uncommitted) output row
    public void invoke(Describable operation, PropertyBag input) throws ServiceException {
        execute(operation, input, row -> getOutput().copyFrom(row));
    }

    public void runRequest(Describable operation, PropertyBag input, ResultCallback callback) throws ServiceException {
        execute(operation, input, callback);
    }

    public void send(Describable operation, PropertyBag input, ResultCallback callback) throws ServiceException {
        execute(operation, input, callback);
    }

    // runs the operation; its rows are this context's output rows
    public void send(Describable operation, PropertyBag input) throws ServiceException {
        dispatch(operation, input);
    }
}
