package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Runs a ClientTask of a connection and keeps its rows and the errors it raised.
public class QueryExecutor {
    private final ClientTask task;
    private List<PropertyBag> rows = new ArrayList<PropertyBag>();
    private final List<ServiceException> errors = new ArrayList<ServiceException>();

    public QueryExecutor(Object connection, ClientTask task) {
        this.task = task;
    }

    public void run() {
        try {
            task.execute();
            List<PropertyBag> result = task.getRows();
            rows = result == null ? new ArrayList<PropertyBag>() : result;
        } catch (ServiceException e) {
            errors.add(e);
        } catch (Exception e) {
            errors.add(new ServiceException("client", e.getMessage() == null ? e.toString() : e.getMessage(), e));
        }
    }

    // runs the task; with raise, the first error is thrown
    public void run(boolean raise) {
        run();
        if (raise && !errors.isEmpty())
            throw errors.get(0);
    }

    public void execute(boolean raise) {
        run(raise);
    }

    public List<PropertyBag> getRows() {
        return rows;
    }

    public List<ServiceException> getErrors() {
        return errors;
    }
}
