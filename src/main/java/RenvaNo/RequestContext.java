package RenvaNo;

// Context of one operation run by the script engine: input parameters, attributes (connection, query...), and the output rows it writes.
public interface RequestContext {
    // the input parameters
    PropertyBag getInput();

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    // the output row being written
    Request getOutput();

    // sends the output row (if anything was written to it) to the context's receiver
    void commitRow() throws ServiceException;

    // a new row that is not part of the output
    PropertyBag createProperties();

    // runs an operation with the given inputs in a child context; its rows go to callback, or to this context's output when null
    void execute(Describable operation, PropertyBag input, ResultCallback callback) throws ServiceException;

    // runs an operation with the given inputs and returns its rows
    PropertyBag[] runOperation(Describable operation, PropertyBag input) throws ServiceException;

    // the request's parameters and the state of the scripts run in this context
    RequestParameters getParameters();

    default RequestParameters getParams() { return getParameters(); }

    // runs the script in the file with this context
    void runFile(String path) throws ServiceException;

    default void run(Describable operation) throws ServiceException {
        operation.execute(this);
    }

    default PropertyBag[] executeRequest(Describable operation, PropertyBag input) throws ServiceException {
        return runOperation(operation, input);
    }

    default RequestContext getContext() { return this; }

    default void process(Describable operation, PropertyBag input, ResultCallback callback) throws ServiceException {
        execute(operation, input, callback);
    }

    default void execute(Describable operation, PropertyBag input) throws ServiceException {
        execute(operation, input, null);
    }

    default void dispatch(Describable operation, PropertyBag input) throws ServiceException {
        execute(operation, input, null);
    }

    // sends the pending output row and starts a new one
    default Request addRow() throws ServiceException {
        commitRow();
        return getOutput();
    }

    // a new row like an output row, apart from this context's output (AddList fills one as its sub-procedures' input)
    default Request createOutput() throws ServiceException {
        return (Request) createProperties();
    }

    default PropertyBag createRow() { return createProperties(); }
    default PropertyBag newBag() { return createProperties(); }
    default PropertyBag newPropertyBag() { return createProperties(); }

    // inputs; index is 0-based
    default String getInput(String name) { return getInput().get(name); }
    default String getInput(String name, int index) { return getInput().get(name, index); }
    default String getInputAt(String name, int index) { return getInput(name, index); }
    default int getInputCount(String name) { return getInput().count(name); }
    default String getParameter(String name) { return getInput(name); }
    default String getParam(String name) { return getInput(name); }
    default String getParamAt(String name, int index) { return getInput(name, index); }
    default int getParamCount(String name) { return getInputCount(name); }
    default int getCount(String name) { return getInputCount(name); }
    default String getValue(String name) { return getInput(name); }
    default String getValue(String name, int index) { return getInput(name, index); }
    default String getItemValue(String name, int index) { return getInput(name, index); }
    default String getString(String name) { return getInput(name); }
    default String getProperty(String name) { return getInput(name); }
    default PropertyBag getInputs() { return getInput(); }
    default PropertyBag getPropertyBag() { return getInput(); }
    default PropertyBag getProperties() { return getInput(); }
    default PropertyBag getHeaders() { return getInput(); }
    default PropertyBag getParam() { return getInput(); }

    // attributes
    default Object getObject(String name) { return getAttribute(name); }
    default Object getArgument(String name) { return getAttribute(name); }
    default Object getVariable(String name) { return getAttribute(name); }
    default Object getStore(String name) { return getAttribute(name); }
    default Object lookup(String name) { return getAttribute(name); }
    default void register(String name, Object value) { setAttribute(name, value); }

    // the output row written by position (see PositionalRowWriter)
    default PositionalRowWriter getWriter() { return PositionalRowWriter.of(this); }
    default PositionalRowWriter getRowSet() { return getWriter(); }

    // the output row
    default Request getRequest() { return getOutput(); }
    default Request getResponse() { return getOutput(); }
    default Request getResult() { return getOutput(); }
    default Request getResults() { return getOutput(); }
    default Request getResultRow() { return getOutput(); }
    default Request getRow() { return getOutput(); }
    default Request getCurrentRow() { return getOutput(); }
    default Request getRowData() { return getOutput(); }
    default void setOutput(String name, String value) { getOutput().set(name, value); }
    default void setValue(String name, String value) { setOutput(name, value); }
    default void setResult(String name, String value) { setOutput(name, value); }
    default void setColumn(String name, String value) { setOutput(name, value); }
    default void setField(String name, String value) { setOutput(name, value); }
    default void addOutput(String name, String value) { setOutput(name, value); }
    default void put(String name, String value) { setOutput(name, value); }
    default void writeRow(String name, String value) throws ServiceException { commitRow(); } // sends the row (name/value label it, they are not columns)

    // sending the output row
    default void flushRow() throws ServiceException { commitRow(); }
    default void pushRow() throws ServiceException { commitRow(); }
    default void emitRow() throws ServiceException { commitRow(); }
    default void nextRow() throws ServiceException { commitRow(); }
    default void submitRow() throws ServiceException { commitRow(); }
    default void writeRow() throws ServiceException { commitRow(); }
    default void sendOutput() throws ServiceException { commitRow(); }
    default void commitOutput() throws ServiceException { commitRow(); }
    default void flush() throws ServiceException { commitRow(); }
    default void finish() throws ServiceException { commitRow(); }
    default void complete() throws ServiceException { commitRow(); }
}
