package RenvaNo;

// An item a script outputs, sent to a ResultCallback; finished when the item is complete.
public class CallbackEvent {
    private final AbstractAttributeStore store;
    private boolean finished;

    public CallbackEvent(AbstractAttributeStore store) {
        this.store = store;
    }

    public AbstractAttributeStore getStore() {
        return store;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

}
