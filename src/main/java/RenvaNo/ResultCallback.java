package RenvaNo;

// Receives the output rows of an operation run through RequestContext.execute.
public interface ResultCallback {
    void onRow(PropertyBag row) throws ServiceException;

    // the receiver's name, as some receivers call it
    default String describe() { return null; }
    default String getDefaultPath() { return null; }

    // an item a script forwards (see ForwardingListener), as a row
    default void onResult(CallbackEvent event) throws ServiceException {
        onRow(new PropertyBag(event.getStore()));
    }
}
