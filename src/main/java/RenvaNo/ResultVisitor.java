package RenvaNo;

import java.util.List;

/**
 * Base class to implement results statements handling based on type.
 */
abstract class ResultVisitor {
    /**
     * The session this is built under.
     */
    protected final Session session;

    /**
     * The metadata provider to use.
     */
    protected final MetadataProvider connection;

    /**
     * A list of exceptions if there are any.
     */
    protected final List<Exception> exceptions;

    // the same as exceptions, connection and session, under the names the steps use
    protected final List<Exception> errors;
    protected final MetadataProvider metadata;
    protected final NormalizationType normalizeType;

    /**
     * Constructs a result visitor instance.
     *
     * @param session    The session to use.
     * @param connection The metadata provider to use.
     * @param exceptions The list of exceptions.
     */
    protected ResultVisitor(Session session, MetadataProvider connection, List<Exception> exceptions) {
        this.session = session;
        this.connection = connection;
        this.exceptions = exceptions;
        // errors and exceptions are the same list, metadata and connection the same provider;
        // additions through either name are seen by both.
        this.errors = exceptions;
        this.metadata = connection;
        // The session must also implement NormalizationType, or construction fails with
        // ClassCastException.
        this.normalizeType = (NormalizationType) session;
    }

    /**
     * Visits the provided statement and handle as necessary.
     *
     * @param statement The statement to process.
     */
    public void visit(Node statement) {
        // Statements this visitor doesn't accept are skipped with nothing recorded.
        if (!accepts(statement)) {
            return;
        }

        // Failures from SessionState.of or handle are added to exceptions instead of thrown, so
        // the list must be non-null and accept additions.
        try {
            handle(statement, SessionState.of(statement));
        } catch (Exception e) {
            exceptions.add(e);
        }
    }

    /**
     * Handle the provided statement in the default way.
     *
     * @param statement The statement to result.
     * @param state     The session state which this statement will operate in.
     */
    public abstract void handle(Node statement, SessionState state) throws Exception;

    /**
     * States whether this will handle the provided node in a result.
     *
     * @param statement The statement to check.
     * @return true if this result should handle the provided node; false otherwise.
     */
    protected abstract boolean accepts(Node statement);

    /**
     * Determines whether the result source is considered to be valid.
     *
     * @param source The table source to check.
     * @return true if the statement is considered eligible to be a result source; false otherwise.
     */
    protected static boolean isEligibleTableSource(Node source) {

        boolean eligible = true;
        // A source qualifies only if it is a Feature with at least one element and a non-null
        // target.
        if (!(source instanceof Feature))
            return false;




        if (source.getElements().size() == 0)
            eligible = false;

        if (source.getTarget() == null)
            eligible = false;

        return eligible;
    }

    /**
     * Determines whether the statement is an update, delete or merge statement with a target.
     *
     * @param statement The statement to check.
     * @return true if the statement is eligible; false otherwise.
     */
    protected static boolean isEligibleForMerge(Node statement) {
        // Update and delete need at least one element; merge is exempt from that check. All three
        // need a non-null target.
        if (!(statement instanceof UpdateStatement || statement instanceof DeleteStatement || statement instanceof MergeStatement))
            return false;

        return (statement.getElements().size() != 0 || statement instanceof MergeStatement) &&
                statement.getTarget() != null;

    }

    /**
     * Retrieves the session the result is operating under.
     *
     * @return The session.
     */
    public Session getSession() {
        return session;
    }
}
