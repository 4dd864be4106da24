package RenvaNo;

import java.util.Hashtable;

// The context of an operation request as the engine runs it; perform/runRequest run a sub-operation with its own inputs.
public class ContextRequest extends Command {
    public ContextRequest() {
    }

    public ContextRequest(PropertyBag input, Hashtable<String, Object> attributes, ResultCallback callback, RequestContext parent) {
        super(input, attributes, callback, parent);
    }

    public void perform(Describable operation, PropertyBag input, ResultCallback callback) throws ServiceException {
        execute(operation, input, callback);
    }

    public void runRequest(Describable operation, PropertyBag input, ResultCallback callback) throws ServiceException {
        execute(operation, input, callback);
    }
}
