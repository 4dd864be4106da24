package RenvaNo;

import java.util.List;

final class RightJoinExecutor extends ResultVisitor {
	/**
	 * Creates a new instance with the given metadata provider and exception list.
	 * 
	 * @param connection
	 *            The metadata provider.
	 * @param acceptor
	 *            The list that receives exceptions.
	 */
	public RightJoinExecutor(MetadataProvider connection, List<Exception> acceptor) {
		// Registers this visitor for the RightJoin normalization type.
		super(NormalizationType.RightJoin, connection, acceptor);
	}

	/**
	 * Processes the node.
	 * 
	 * @param node
	 *            The node to process.
	 * @param session
	 *            The session state.
	 */
	@Override
	public void handle(Node node, SessionState session) {
		// The cast assumes that every node passed by accepts is a Feature; any other node type
		// throws ClassCastException here.
		new JoinResolver(
				null,
				this.exceptions).resolve(
						(Feature) node,
						this.connection, session);
	}

	/**
	 * Returns whether the given node should be processed.
	 * 
	 * @param node
	 *            The node to check.
	 */
	@Override
	protected boolean accepts(Node node) {
		return this.isEligibleTableSource(node);
	}
}
