package RenvaNo;

// A script element as the engine runs it (built by ObjectReader for each element of the script).
public interface ScriptNode {
    void execute(RequestParameters c) throws ServiceException;

    String getName();
}
