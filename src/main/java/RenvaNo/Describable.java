package RenvaNo;

// An operation the script engine runs: it reads its inputs from the context and writes output rows to it.
public interface Describable {
    void execute(RequestContext context) throws ServiceException;

    default String getName() {
        return getClass().getSimpleName();
    }

    // a description of the operation for the engine's info; operations return "" when they have none
    default String getDescription() {
        return "";
    }
}
