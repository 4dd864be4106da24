package RenvaNo;

// Errors raised by a named source (a function, a provider): ServiceException(source, formatted message).
public class ExceptionFactory {
    protected ExceptionFactory() {
    }

    public static ServiceException create(String source, String pattern, Object... args) {
        return new ServiceException(source, ErrorFactory.format(pattern, args));
    }
}
