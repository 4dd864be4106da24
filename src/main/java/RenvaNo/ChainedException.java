/*
 * Carries an ordered list of SqlError entries as one exception, with the newest entry last, so a
 * failure can gain context as it moves outward. Every constructor seeds the list with one entry.
 * appendEntry adds more entries, and wrapException turns a foreign throwable into a chain and
 * attaches an ErrorDetail chosen by the cause's type. getErrorCode, findDetail, iterateEntries,
 * writeTo and formatStack all walk the list from the newest entry back to the oldest. The loggable
 * and propagated flags are plain state that callers set and read.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChainedException extends ServiceException {
    /**
     * Every constructor adds exactly one entry and nothing here removes any, so the list is never
     * empty and getLastEntry always finds an element. Later entries are appended at the end.
     */
    private ArrayList<SqlError> entries = new ArrayList();
    private String message = null;
    /**
     * Transient, so Java serialization does not carry it, and it reads back as null.
     */
    private transient ErrorDetail errorInfo = null;
    private boolean loggable = true;
    private boolean propagated = false;

    public ChainedException(SqlError entry) {
        // The empty-string prefix converts the entry's message value to a String for the
        // superclass.
        super("" + entry.getMessage(), entry.getSqlState());
        entries.add(entry);
    }

    public ChainedException(SqlError.Builder builder) {
        this(builder.build());
    }

    public ChainedException(ErrorCategory category, int errorCode, String message) {
    		this(new SqlError(category, errorCode, message, SqlError.stateFor(1)));
    }

    private ChainedException(SqlError entry, Throwable cause) {
        super("" + entry.getMessage(), entry.getSqlState(), cause);
        entries.add(entry);
    }

    /**
     * Uses the message field when it holds non-blank text, otherwise the newest entry's SQL state,
     * so getMessage and writeTo report the same text.
     */
    private String resolveMessage() {
        if (StringUtils.isNotBlank(this.message)) {
            return this.message;
        }

        return this.getLastEntry().getSqlState();
    }

    @Override
    public String getMessage() {
        return resolveMessage();
    }

    public int getErrorCode() {
        // Scans from newest to oldest and returns the first non-zero code, so a later entry with
        // code 0 does not hide an earlier real code. For example, codes [42, 0] give 42.
        for (int i = entries.size() - 1; i >= 0; --i) {
            int errorCode = entries.get(i).getErrorCode();
            if (errorCode != 0) {
                return errorCode;
            }
        }

        return getLastEntry().getMessage();
    }

    public ErrorDetail getErrorInfo() {
        return errorInfo;
    }

    public ChainedException setErrorInfo(ErrorDetail errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    public boolean getLoggable() {
        return loggable;
    }

    public void setPropagated(boolean propagated) {
        this.propagated = propagated;
    }

    public boolean getPropagated() {
        return propagated;
    }

    public ChainedException setLoggable(boolean loggable) {
        this.loggable = loggable;
        return this;
    }

    public String findDetail(String name) {
        // The newest entry that defines the named detail wins; null means no entry has it.
        for (int i = entries.size() - 1; i >= 0; --i) {
            String value = entries.get(i).getDetail(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public Iterable<SqlError> iterateEntries() {
        // Creates a new reverse view on each call, so entries come out newest first and each
        // for-each loop starts again from the end.
        return new ReverseIterator<SqlError>(this.entries);
    }

    public void writeTo(ErrorWriter writer) throws Exception {
        // Writes the summary text first, then one record per entry, newest first.
        writer.writeText(resolveMessage());
        for (SqlError entry : iterateEntries()) {
            writer.writeEntry(entry.getCategory().toString(), entry.getMessage(), entry.getSqlState(), entry.getLine(), entry
                .getColumn());
        }
    }

    public SqlError getLastEntry() {
        int index = entries.size() - 1;
        return entries.get(index);
    }

    /**
     * Mutates the given exception and returns it, so the caller's reference and the result are the
     * same object.
     */
    public static ChainedException appendEntry(ChainedException ex, SqlError entry) {
        ex.entries.add(entry);
        return ex;
    }

    public static ChainedException wrapException(Throwable ex, SqlError entry) {
        // An existing chain gains the entry and is returned as it is; its cause and errorInfo stay
        // unchanged.
        if (ex instanceof ChainedException) {
            return ChainedException.appendEntry((ChainedException)ex, entry);
        }

        // Any other throwable becomes the cause of a new single-entry chain. The first matching
        // type below picks the ErrorDetail, and other types leave errorInfo null.
        ChainedException chained = new ChainedException(entry, ex);
        if (ex instanceof AuthException) {
            chained.setErrorInfo(new ErrorDetail.AuthDetail());
        } else if (ex instanceof PermissionException) {
            chained.setErrorInfo(new ErrorDetail.PermissionDetail());
        } else if (ex instanceof NotFoundException) {
            chained.setErrorInfo(new ErrorDetail.NotFoundDetail());
        } else if (ex instanceof ServerException) {
            // Server failures copy their code, source and details into the detail object, so these
            // travel with the chain.
            ServerException serverEx = ((ServerException)ex);
            ErrorDetail.ServerDetail serverDetail = new ErrorDetail.ServerDetail();
            serverDetail.code = serverEx.getErrorCode();
            serverDetail.source = serverEx.getSource();
            serverDetail.details = serverEx.getDetails();
            chained.setErrorInfo(serverDetail);
        }

        return chained;
    }

    public static ChainedException wrapException(Throwable ex, SqlError.Builder builder) {
        return wrapException(ex, builder.build());
    }

    public void logTo(DiagnosticLogger log, CategoryPath builder) {
        if (log == null) {
            return;
        }

        // Formatting the whole stack is skipped unless level 1 is enabled for this category path.
        if (!log.isEnabled(1, builder)) {
            return;
        }

        log.log(1, builder, formatStack(false));
    }

    public String formatStack(boolean lastEntryOnly) {
        StringBuilder sb = new StringBuilder();
        // With true, only the newest entry is written and appendTo receives false. Otherwise every
        // entry is written newest first and appendTo receives true.
        if (lastEntryOnly) {
            this.getLastEntry().appendTo(sb, false);
        } else {
            for (int i = entries.size() - 1; i >= 0; --i) {
                // Puts CRLF between entries but not before the first one; three entries give e2,
                // CRLF, e1, CRLF, e0.
                if (i < entries.size() - 1) {
                    sb.append("\r\n");
                }

                entries.get(i).appendTo(sb, true);
            }
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        // Shows only the newest entry, unlike logTo, which writes the full stack.
        return formatStack(true);
    }

    /** Local classes **/
    static class ReverseIterator<T> implements Iterable<T>, Iterator<T> {
        /**
         * Serves as both the Iterable and its own Iterator over the live list, walking from the
         * last index down to 0. The starting index is taken from the list size at construction.
         */
        private final List<T> items;
        private int index;

        public ReverseIterator(List<T> items) {
            this.items = items;
            this.index = items.size() - 1;
        }

        @Override
        public Iterator<T> iterator() {
            // Returns a fresh instance so each loop restarts at the end instead of sharing this
            // cursor.
            return copy();
        }

        @Override
        public boolean hasNext() {
            return this.index >= 0;
        }

        @Override
        public T next() {
            T item = items.get(index);
            --index;
            return item;
        }

        private ReverseIterator<T> copy() {
            return new ReverseIterator<T>(items);
        }
    }
}
