package RenvaNo;

import java.util.concurrent.ThreadFactory;

// Holds the thread factory that the driver's background threads are created with.
public class ThreadFactoryRegistry {
    private static volatile ThreadFactory factory;

    public static void register(ThreadFactory threadFactory) {
        factory = threadFactory;
    }
}
