package RenvaNo;

// An operation that receives the rows of the operations it dispatches (the views table's writer): each row goes to resolveListName.
public interface CommandHandler extends ResultCallback {
    void resolveListName(PropertyBag row) throws ServiceException;

    @Override
    default void onRow(PropertyBag row) throws ServiceException {
        resolveListName(row);
    }

    String getQueryText();
}
