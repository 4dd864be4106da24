package RenvaNo;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

// The state of a script running in a context: its items (the current one and named ones), the running elements and
// their positions (reported with errors), where pushed rows go, and the engine settings (@options).
public class RequestParameters {
    // engine settings: the @options of the request, and the provider flags
    public static class Settings extends AbstractAttributeStore {
        public boolean providerMode;
        public boolean providerScope;
    }

    public final Settings settings = new Settings();
    // output flags and JSONP callback of the request (see RequestOptions), and the response body, if any
    public final RequestOptions options = new RequestOptions();
    public OutputStream outputStream;
    final Command context;
    final Hashtable<String, FunctionElement> functions = new Hashtable<String, FunctionElement>();
    private final Hashtable<String, AbstractAttributeStore> items = new Hashtable<String, AbstractAttributeStore>();
    private final Stack<AbstractAttributeStore> itemStack = new Stack<AbstractAttributeStore>();
    private final Stack<String> positions = new Stack<String>();
    private String position;
    private Throwable lastError;
    private boolean stopped;
    // receives the rows of push; by default the context's output
    ResultCallback output;

    public RequestParameters(Command context) {
        this.context = context;
        AbstractAttributeStore input = context.getInput().store;
        setItem("_input", input);
        itemStack.push(input);
        output = row -> {
            context.getOutput().copyFrom(row);
            context.commitRow();
        };
    }

    public Settings getSettings() {
        return settings;
    }

    // the request's input parameters
    public String[] getValues(String name) {
        Vector v = getItem("_input").getValues(name, false);
        return v == null ? new String[0] : (String[]) v.toArray(new String[v.size()]);
    }

    public void put(String name, String value) {
        getItem("_input").setString(name, value);
    }

    // context attributes (connection, logger, query...), shared with the operations the script calls
    public void set(String name, Object value) {
        context.setAttribute(name, value);
    }

    public Object get(String name) {
        return context.getAttribute(name);
    }

    public void setCallback(ResultCallback callback) {
        context.callback = callback;
    }

    public OperationRegistry getOperations() {
        return (OperationRegistry) get("operations");
    }

    // the value of [name] or [item.name]
    public String resolve(String ref) throws ServiceException {
        int dot = ref.indexOf('.');
        if (dot > 0 && getItem(ref.substring(0, dot)) != null)
            return getItem(ref.substring(0, dot)).getString(ref.substring(dot + 1));
        return getCurrentItem().getString(ref);
    }

    public AbstractAttributeStore getItem(String name) {
        return items.get(name.toLowerCase());
    }

    public void setItem(String name, AbstractAttributeStore item) {
        item.setName(name);
        items.put(name.toLowerCase(), item);
    }

    // the named item, created when missing
    public AbstractAttributeStore getVariable(String name) {
        if (getItem(name) == null)
            setItem(name, new AbstractAttributeStore());
        return getItem(name);
    }

    public String getVariableName(String name) {
        return name;
    }

    public AbstractAttributeStore getCurrentItem() {
        return itemStack.peek();
    }

    public void pushItem(AbstractAttributeStore item) {
        itemStack.push(item);
    }

    public void popItem() {
        itemStack.pop();
    }

    // sends a copy of the item's attributes as a row
    public void pushRow(AbstractAttributeStore item) throws ServiceException {
        PropertyBag row = new PropertyBag();
        row.copyFrom(new PropertyBag(item));
        output.onRow(row);
    }

    // the running elements: each sets its position, then enters; leaving restores the enclosing element's position
    public void setPosition(String position) {
        this.position = position;
    }

    public void enter(ScriptNode node) {
        positions.push(position);
    }

    public void leave(ScriptNode node) {
        positions.pop();
        position = positions.isEmpty() ? null : positions.peek();
    }

    public void push(ScriptNode node) {
        enter(node);
    }

    public void pop(ScriptNode node) {
        leave(node);
    }

    // the innermost element an error passes through adds its name and position to the error's details
    public void onError(ScriptNode node, ServiceException e) {
        if (e == lastError)
            return;
        lastError = e;
        String at = "at " + node.getName() + (position == null ? "" : " (" + position + ")");
        e.setDetails(e.getDetails() == null ? at : e.getDetails() + " " + at);
    }

    // runs an element's body between setPosition/enter and leave, reporting errors
    public void run(ScriptNode node, String position, Runnable body) throws ServiceException {
        setPosition(position);
        enter(node);
        try {
            body.run();
        } catch (ServiceException e) {
            onError(node, e);
            throw e;
        } finally {
            leave(node);
        }
    }

    public void executeChildren(XmlElement el) throws ServiceException {
        for (Object child : el.getChildren()) {
            if (stopped)
                return;
            ScriptNode node = ((XmlElement) child).node;
            if (node != null && (!isInfo() || node instanceof InfoElement || node instanceof ScriptElement)) // @info runs the declarations only
                node.execute(this);
        }
    }

    // ends the script: no further element runs
    public void stop() {
        stopped = true;
    }

    // the request asks for the script's declarations (@info) rather than running it
    public boolean isInfo() {
        String v = settings.getString("@info");
        return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
    }

    public AbstractAttributeStore getItemStore(String name) {
        return getItem(name);
    }

    public AbstractAttributeStore createStore() {
        return new AbstractAttributeStore();
    }

    // runs an operation (a function of the script, else a registered one) on the input item's and the params' attributes;
    // each row it outputs is appended to data and handed to out
    public void call(String op, AbstractAttributeStore input, ExecutionOptions out, AbstractAttributeStore params, AbstractAttributeStore data) throws ServiceException {
        AbstractAttributeStore in = createStore();
        copy(input, in, false);
        copy(params, in, false);
        ResultCallback rows = row -> {
            copy(row.store, data, true);
            if (out != null)
                out.forward(this, row.store);
        };
        FunctionElement function = functions.get(op.toLowerCase());
        if (function != null) {
            function.invoke(this, in, rows);
            return;
        }
        OperationRegistry operations = getOperations();
        Describable operation = operations == null ? null : operations.create(op);
        if (operation == null)
            throw new ServiceException("rsb:call", "Unknown operation '" + op + "'.");
        context.execute(operation, new PropertyBag(in), rows);
    }

    private static void copy(AbstractAttributeStore from, AbstractAttributeStore to, boolean append) {
        if (from == null || to == null)
            return;
        for (Object n : from.listNames(null, false)) {
            Vector v = from.getValues((String) n, false);
            if (!append)
                to.setValues((String) n, v);
            else
                for (Object o : v)
                    to.setString(n + "#", (String) o);
        }
    }

    // the named script resource (from the connection's resource folder, context attribute "resources"); writing it
    // sends its text to the response
    public ResourceHandler openResource(String name) throws ServiceException {
        ResourceFinder finder = (ResourceFinder) get("resources");
        if (finder == null)
            throw new ServiceException("resource", "The resource " + name + " does not exist.");
        String text = finder.getResource(name, true);
        ResourceInfo info = new ResourceInfo();
        info.setPath(name);
        return new ResourceHandler() {
            public ResourceInfo getHeaders() {
                return info;
            }

            public void write(RequestParameters p) throws ServiceException {
                try {
                    if (p.outputStream != null)
                        p.outputStream.write(text.getBytes(StandardCharsets.UTF_8));
                } catch (java.io.IOException e) {
                    throw new ServiceException("resource", "Cannot write the resource " + name + ": " + e.getMessage());
                }
            }
        };
    }
}
