package RenvaNo;

import java.util.Hashtable;
import java.util.Vector;

// The engine's RequestContext: inputs, shared attributes, and the output rows sent to a callback or to the parent context.
public class Command implements RequestContext {
    protected PropertyBag input;
    protected Hashtable<String, Object> attributes;
    protected ResultCallback callback;
    protected RequestContext parent;
    protected Request output;
    protected final Vector<PropertyBag> rows = new Vector<PropertyBag>();
    private Request pending;
    private RequestParameters parameters;

    public Command() {
        this(new PropertyBag(), new Hashtable<String, Object>(), null, null);
    }

    // rows go to callback; without one to parent's output; without a parent they are kept (see getRows)
    public Command(PropertyBag input, Hashtable<String, Object> attributes, ResultCallback callback, RequestContext parent) {
        this.input = input == null ? new PropertyBag() : input;
        this.attributes = attributes;
        this.callback = callback;
        this.parent = parent;
    }

    @Override
    public PropertyBag getInput() {
        return input;
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name.toLowerCase());
    }

    @Override
    public void setAttribute(String name, Object value) {
        if (value == null)
            attributes.remove(name.toLowerCase());
        else
            attributes.put(name.toLowerCase(), value);
    }

    @Override
    public Request getOutput() {
        if (output == null)
            output = (Request) createProperties();
        return output;
    }

    @Override
    public void commitRow() throws ServiceException {
        Request row = output;
        output = null;
        if (pending != null) { // while a sub-operation's callback handles its row (see execute), that row is this context's output
            if (row != null && row.isModified())
                pending.copyFrom(row);
            row = pending;
            pending = null;
        } else if (row == null || !row.isModified())
            return;
        row.setModified(false);
        if (callback != null) {
            Command owner = parent instanceof Command ? (Command) parent : null;
            if (owner != null)
                owner.pending = row;
            try {
                callback.onRow(row);
            } finally {
                if (owner != null)
                    owner.pending = null;
            }
        } else if (parent != null) {
            parent.getOutput().copyFrom(row);
            parent.commitRow();
        } else
            rows.add(row);
    }

    @Override
    public PropertyBag createProperties() {
        return new Request(new AbstractAttributeStore());
    }

    @Override
    public void execute(Describable operation, PropertyBag input, ResultCallback callback) throws ServiceException {
        Command child = new ContextRequest(input, attributes, callback, this);
        operation.execute(child);
        child.commitRow();
    }

    @Override
    public PropertyBag[] runOperation(Describable operation, PropertyBag input) throws ServiceException {
        Command child = new ContextRequest(input, attributes, null, null);
        operation.execute(child);
        child.commitRow();
        return child.getRows();
    }

    @Override
    public RequestParameters getParameters() {
        if (parameters == null)
            parameters = new RequestParameters(this);
        return parameters;
    }

    @Override
    public void runFile(String path) throws ServiceException {
        ObjectReader reader = new ObjectReader(path);
        reader.loadFile();
        reader.execute(getParameters());
    }

    // a SQL command (MultiStatement runs several in turn): its connection, the columns of its result and parameters,
    // the statement it runs and the request of its last execution
    protected ClientConnection connection;
    protected ColumnDefinition[] resultInfo;
    protected ColumnDefinition[] parameterInfo;
    protected Node statementInfo;
    protected ExecutionRequest request;

    public ColumnDefinition[] getResultInfo() {
        return resultInfo;
    }

    public ColumnDefinition[] getParameterInfo() {
        return parameterInfo;
    }

    public Node getStatementInfo() {
        return statementInfo;
    }

    // the next result of a command that produces several; a plain command has none
    public QueryResult getNext() throws Exception {
        return null;
    }

    // a command runs SQL only in a subclass that has a statement
    public QueryResult execute(ExecutionRequest request) throws Exception {
        throw ErrorFactory.create(ErrorCode.STMT, "No statement to execute.");
    }

    // bits of the kinds of statement the command runs
    public int getFlags() {
        return 0;
    }

    public void close() throws Exception {
    }

    // rows committed by a context that has neither callback nor parent
    public PropertyBag[] getRows() {
        return rows.toArray(new PropertyBag[rows.size()]);
    }
}
