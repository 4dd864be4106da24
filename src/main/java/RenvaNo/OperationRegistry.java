package RenvaNo;

import java.util.Hashtable;
import java.util.Map;

// Operation names (case-insensitive) and the classes that run them; each call gets a new instance.
public class OperationRegistry {
    private final Hashtable<String, Class> classes = new Hashtable<String, Class>();

    public OperationRegistry() {
    }

    public OperationRegistry(Map<String, Class> classes) {
        for (Map.Entry<String, Class> e : classes.entrySet())
            register(e.getKey(), e.getValue());
    }

    public void register(String name, Class type) {
        classes.put(name.toUpperCase(), type);
    }

    // a new instance of the operation, or null when the name is unknown
    public Describable create(String name) throws ServiceException {
        Class type = classes.get(name.toUpperCase());
        if (type == null)
            return null;
        try {
            return (Describable) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw ErrorFactory.wrap(e, ErrorCategory.RSB);
        }
    }
}
