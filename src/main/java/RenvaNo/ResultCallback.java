package RenvaNo;

// Receives the output rows of an operation run through RequestContext.execute.
public interface ResultCallback {
    void onRow(PropertyBag row) throws ServiceException;
}
