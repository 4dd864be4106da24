/*
 * Service exception that carries only a message, with an empty string as the first superclass
 * argument.
 */
package RenvaNo;

public class RestServiceException extends ServiceException {

    public RestServiceException(String message) {
        super("", message);
    }

}
