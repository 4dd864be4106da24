package RenvaNo;

// Receives each item a script execution outputs (see ObjectExecutor).
public interface ExecutionOptions {
    void forward(RequestParameters p, AbstractAttributeStore item) throws ServiceException;
}
