package RenvaNo;

// A coded component error (a CryptoException), and the text that describes any error.
public class ErrorTranslator extends CryptoException {
    public ErrorTranslator(int code, String message) {
        super(code, message);
    }

    // the message of an error, or its class name when it has none
    public static String translate(Throwable e) {
        return messageOf(e);
    }
}
