package RenvaNo;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Runs a script (or a procedure) in a context, on its own thread when async, and hands out its rows one at a time;
// each row also goes to the options, and its rows@next token to the listener. One thread runs an execution.
public class ObjectExecutor {
    private static final PropertyBag END = new PropertyBag();
    private final ContextRequest request;
    private final Describable body;
    private final ExecutionOptions options;
    private final boolean async;
    private int queueSize = 1000;
    private int limit = -1;
    private PageListener listener;
    private BlockingQueue<PropertyBag> queue;
    private PropertyBag next;
    private boolean done;
    private int count;
    private volatile ServiceException error;
    private volatile RuntimeException failure;
    private volatile AbortSignal aborted;

    private ObjectExecutor(ContextRequest request, Describable body, Hashtable parameters, ExecutionOptions options, boolean async) {
        this.request = request;
        this.body = body;
        this.options = options;
        this.async = async;
        if (parameters != null)
            RequestOptions.apply(request.getParameters(), parameters);
    }

    public static ObjectExecutor fromReader(ContextRequest request, ObjectReader reader, Object unused, Hashtable parameters,
            ExecutionOptions options, boolean async) {
        return new ObjectExecutor(request, context -> reader.execute(context.getParameters()), parameters, options, async);
    }

    public static ObjectExecutor fromProcedure(ContextRequest request, Describable procedure, Object unused, Hashtable parameters,
            ExecutionOptions options, boolean async) {
        return new ObjectExecutor(request, procedure, parameters, options, async);
    }

    // rows buffered before the execution waits for them to be taken
    public void setQueueSize(int size) {
        queueSize = size;
    }

    public void setThreadCount(int count) {
    }

    // at most this many rows (-1: all)
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    private void start() {
        queue = new LinkedBlockingQueue<PropertyBag>(async ? Math.max(queueSize, 1) : Integer.MAX_VALUE);
        request.callback = row -> {
            if (aborted != null)
                throw aborted;
            if (options != null)
                options.forward(request.getParameters(), row.store);
            if (listener != null && row.get("rows@next") != null)
                listener.setPage(row.get("rows@next"));
            try {
                queue.put(row);
            } catch (InterruptedException e) {
                throw new AbortSignal("Interrupted.");
            }
            if (limit >= 0 && ++count >= limit)
                throw new AbortSignal("limit");
        };
        Runnable run = () -> {
            try {
                body.execute(request);
                request.commitRow();
            } catch (AbortSignal e) {
                // stopped
            } catch (ServiceException e) {
                error = e;
            } catch (RuntimeException e) {
                failure = e;
            } finally {
                try {
                    queue.put(END);
                } catch (InterruptedException e) {
                    // the reader is gone
                }
            }
        };
        if (async)
            new Thread(run, "ObjectExecutor").start();
        else
            run.run();
    }

    // waits up to timeout ms (-1: no limit) for a row; false when there is none (yet)
    public boolean waitForNext(long timeout) throws ServiceException {
        if (queue == null)
            start();
        if (next != null)
            return true;
        if (done)
            return false;
        try {
            next = timeout < 0 ? queue.take() : queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new AbortSignal("Interrupted.");
        }
        if (next == END) {
            next = null;
            done = true;
            if (error != null)
                throw error;
            if (failure != null)
                throw failure;
        }
        return next != null;
    }

    public PropertyBag nextRow() throws ServiceException {
        if (!waitForNext(-1))
            return null;
        PropertyBag row = next;
        next = null;
        return row;
    }

    public boolean isDone() {
        return done && next == null;
    }

    public void abort(AbortSignal signal) {
        aborted = signal;
        if (queue != null)
            queue.clear();
    }
}
