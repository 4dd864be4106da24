package RenvaNo;

// Errors raised by a named source (a function, a provider): ServiceException(source, "source: formatted message"); the source
// alone when there is no message.
public class ExceptionFactory {
    protected ExceptionFactory() {
    }

    public static ServiceException create(String source, String pattern, Object... args) {
        return new ServiceException(source, StringUtils.isNullOrEmpty(pattern) ? source : source + ": " + ErrorFactory.format(pattern, args));
    }
}
