package RenvaNo;

import java.util.Hashtable;

// Creates the contexts scripts and operations run in: each has the global attributes and the operation registry
// (attribute "operations", read by rsb:call).
public class EngineProcessor {
    // the context made by createInitialContext, handed out by the next createContext unless cleared
    public RequestContext pendingContext;
    private final Hashtable globals;
    // folder of engine extensions, and engine flags, as the driver passes them
    private final String home;
    private final int flags;
    private final OperationRegistry operations;

    public EngineProcessor(Hashtable globals, String home, OperationRegistry operations, int flags) {
        this.globals = globals;
        this.home = home;
        this.operations = operations;
        this.flags = flags;
    }

    public RequestContext createInitialContext() {
        pendingContext = newContext();
        return pendingContext;
    }

    public RequestContext createContext() {
        RequestContext context = pendingContext;
        pendingContext = null;
        return context != null ? context : newContext();
    }

    private RequestContext newContext() {
        Hashtable<String, Object> attributes = new Hashtable<String, Object>();
        if (globals != null)
            attributes.putAll(globals);
        ContextRequest context = new ContextRequest(new PropertyBag(), attributes, null, null);
        if (operations != null)
            context.setAttribute("operations", operations);
        return context;
    }
}
