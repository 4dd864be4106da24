/*
 * Callback that receives one int code with a string value per call.
 */
package RenvaNo;

public interface IntStringHandler {
                    public void handle(int type, String value);
}
