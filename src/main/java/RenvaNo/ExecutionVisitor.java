/*
 * Runs eligible table-source nodes through a chain of runners that all share the visitor's error
 * list. handle builds a fresh chain for each node: a QueryRunner wrapped by a ResultPartitioner,
 * in turn wrapped by a DetailRunner. The DetailRunner receives the node cast to Feature, along
 * with the connection and the session state.
 */
package RenvaNo;

import java.util.List;

public final class ExecutionVisitor extends ResultVisitor {
    public ExecutionVisitor(NormalizationType session, MetadataProvider connection, List<Exception> errors) {
        super(session, connection, errors);
    }

    @Override
    public void handle(Node node, SessionState context) {
        QueryRunner go = new QueryRunner(null, this.errors);
        ResultPartitioner partitioner = new ResultPartitioner(go, this.errors);
        DetailRunner detailer = new DetailRunner(partitioner, this.errors);
        detailer.run((Feature)node, super.connection, context);
    }

    @Override
    protected boolean accepts(Node node) {
        return this.isEligibleTableSource(node);
    }
}
