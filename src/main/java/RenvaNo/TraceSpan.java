package RenvaNo;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Scope;

// An OpenTelemetry span that is made current by start() and ended by close().
public class TraceSpan implements AutoCloseable {
    private final Span span;
    private Scope scope;

    public TraceSpan(Span span) {
        this.span = span;
    }

    public void start() {
        if (scope == null) {
            scope = span.makeCurrent();
        }
    }

    public void setAttribute(String key, String value) {
        span.setAttribute(key, value);
    }

    @Override
    public void close() {
        if (scope != null) {
            scope.close();
            scope = null;
        }
        span.end();
    }
}
