package RenvaNo;

// A per-thread scope of work (try-with-resources) that records when the thread was interrupted, so the work can stop.
public class ResourceScope implements AutoCloseable {
    private static final ThreadLocal<ResourceScope> current = new ThreadLocal<ResourceScope>();

    private final ResourceScope outer;
    private volatile boolean cancelled;

    private ResourceScope(ResourceScope outer) {
        this.outer = outer;
    }

    public static ResourceScope open() {
        ResourceScope scope = new ResourceScope(current.get());
        current.set(scope);
        return scope;
    }

    public boolean isCancelled() {
        return cancelled || Thread.currentThread().isInterrupted();
    }

    // marks the thread's scopes cancelled and keeps the thread's interrupted state
    public static void onInterrupted(InterruptedException e) {
        for (ResourceScope s = current.get(); s != null; s = s.outer)
            s.cancelled = true;
        Thread.currentThread().interrupt();
    }

    public static void reportException(InterruptedException e) {
        onInterrupted(e);
    }

    @Override
    public void close() {
        if (current.get() == this) {
            if (outer == null)
                current.remove();
            else
                current.set(outer);
        }
    }
}
