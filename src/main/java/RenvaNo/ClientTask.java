package RenvaNo;

import java.util.List;

// A unit of client work run by a QueryExecutor: execute sends the request(s), getRows returns the rows read.
public interface ClientTask {
    void execute() throws Exception;

    // implementors override one of getRows and getParameters
    default List<PropertyBag> getRows() throws Exception {
        return getParameters();
    }

    default List<PropertyBag> getParameters() throws Exception {
        return getRows();
    }
}
