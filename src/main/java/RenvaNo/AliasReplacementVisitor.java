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
    public AliasReplacementVisitor( Connection2 context, List<Exception> exceptions, Session _mode ) {
        super( _mode, context, exceptions );
    }

    @Override
    public void handle( Statement statement, ResultContext visitorState ) {
        SqlClause clause;
        if (mode == Session.ReplaceByAliasInGroupBy) {
            clause = SqlClause.GROUPBY;
        }
        else if (mode == Session.ReplaceByAliasInOrderBy) {
            clause = SqlClause.ORDERBY;
        }
        else {
            clause = SqlClause.HAVING;
        }
        ClauseAliasRewriter replacer = new ClauseAliasRewriter( null, exceptions, clause );
        replacer.rewrite( statement, connection, visitorState );
    }

    @Override
    protected boolean accepts( Statement statement ) {
        return isEligibleTableSource(statement);
    }
}
