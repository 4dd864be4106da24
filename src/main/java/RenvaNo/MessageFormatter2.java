package RenvaNo;

// Formats a message: {0}, {1}... are replaced with the arguments (see StringUtils.format).
public class MessageFormatter2 {
    public static String format(String pattern, Object[] args) {
        return StringUtils.format(pattern, args);
    }
}
