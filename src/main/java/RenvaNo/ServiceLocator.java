package RenvaNo;

import java.util.concurrent.ConcurrentHashMap;

// Objects of the running remoting server by id (a session's query connection by its id), for functions that only get the id.
final class ServiceLocator {
    private static final ConcurrentHashMap<String, Object> services = new ConcurrentHashMap<String, Object>();

    public static void register(String id, Object service) {
        services.put(id, service);
    }

    public static Object lookup(String id) {
        return id == null ? null : services.get(id);
    }
}
