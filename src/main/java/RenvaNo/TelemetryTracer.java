/*
 * Process-wide holder of an OpenTelemetry tracer. startSpan2 starts a client-kind span and wraps
 * it in TraceSpan. newThread2 builds a thread whose task runs under the caller's current context,
 * so spans started inside it get that context's span as parent.
 */
package RenvaNo;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.context.Context;

import java.util.concurrent.ThreadFactory;

public class TelemetryTracer {
    
    private Tracer tracer;
    public static final TelemetryTracer INSTANCE = new TelemetryTracer();
    /**
     * Replaced through setThreadFactory. A null argument keeps the current factory and registers
     * nothing.
     */
    private ThreadFactory threadFactory = new DefaultThreadFactory();

    static class DefaultThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r);
        }
    }
    
    private TelemetryTracer() {
        tracer = GlobalOpenTelemetry.getTracer("ExampleVendor.SharePoint", "26.0.9655.0");
    }
    
    public TraceSpan startSpan2(String act){
        Span span = tracer.spanBuilder(act).setSpanKind(SpanKind.CLIENT).startSpan();
        return new TraceSpan(span);
    }
    
    public Thread newThread2(Runnable currentTask){
        // The context is captured here on the calling thread, not when the new thread starts
        // running.
        return threadFactory.newThread(Context.current().wrap(currentTask));
    }
    
    public void setThreadFactory(ThreadFactory newthreadFactory){
        if (newthreadFactory != null){
            this.threadFactory = newthreadFactory;
            ThreadFactoryRegistry.register(newthreadFactory);
        }
    }

}
