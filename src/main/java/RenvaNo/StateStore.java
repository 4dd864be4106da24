package RenvaNo;

import java.util.Hashtable;

// Values kept across the scripts and operations of one request (context attribute "statestore").
public class StateStore {
    private final Hashtable<String, Object> values = new Hashtable<String, Object>();
    private final DiagnosticLogger logger;

    public StateStore(DiagnosticLogger logger) {
        this.logger = logger;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public void clear() {
        values.clear();
    }
}
