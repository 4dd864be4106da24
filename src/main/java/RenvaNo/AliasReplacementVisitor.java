package RenvaNo;

import java.util.List;

public final class AliasReplacementVisitor extends ResultVisitor {

    /**
     * Initialize the object
     *
     * @param context The connection context
     * @param exceptions The exception collector
     * @param _mode The mode of handling - group by, order by or having
     *
     */
    public AliasReplacementVisitor( MetadataProvider context, List<Exception> exceptions, Session _mode ) {
        super( _mode, context, exceptions );
    }

    @Override
    public void handle( Node statement, SessionState visitorState ) throws Exception {
        ClauseType clause;
        // Any mode other than the two ReplaceByAlias values is handled as HAVING.
        if (normalizeType == NormalizationType.ReplaceByAliasInGroupBy) {
            clause = ClauseType.GROUPBY;
        }
        else if (normalizeType == NormalizationType.ReplaceByAliasInOrderBy) {
            clause = ClauseType.ORDERBY;
        }
        else {
            clause = ClauseType.HAVING;
        }
        // A new rewriter is made for each statement. The connection goes to rewrite rather than to
        // the constructor.
        ClauseAliasRewriter replacer = new ClauseAliasRewriter( null, exceptions, clause );
        replacer.rewrite( statement, connection, visitorState );
    }

    @Override
    protected boolean accepts( Node statement ) {
        return isEligibleTableSource(statement);
    }
}
