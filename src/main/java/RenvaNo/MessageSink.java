package RenvaNo;

/**
 * Callback that receives an integer value together with a message.
 */
public interface MessageSink {
    /**
     * Receives an int together with message text. The interface puts no range on current.
     */
    public void report(int current, String message);
}
