package RenvaNo;

import java.util.List;

// Base of the visitors a normalization step (ResultVisitor) runs over a statement. A subclass overrides visit, or one
// of its other names rewriteNode / rewrite / visitStatement (each calls the next); it usually starts with
// new ConnectionRefreshStep(this, errors, metadata, state).executeSafely(node), which applies the visitor to the
// queries nested in node too. next is the visitor that a chain of visitors runs after this one (visitNext).
public abstract class AbstractNodeVisitor implements StateSaver {
	protected final AbstractNodeVisitor next;
	protected final List<Exception> errors;
	protected final List<Exception> exceptions;

	protected AbstractNodeVisitor(AbstractNodeVisitor next, List<Exception> errors) {
		this.next = next;
		this.errors = errors;
		this.exceptions = errors;
	}

	public void visit(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		rewriteNode(node, metadata, state);
	}

	public void rewriteNode(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		rewrite(node, metadata, state);
	}

	public void rewrite(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		visitStatement(node, metadata, state);
	}

	public void visitStatement(Node node, MetadataProvider metadata, SessionState state) throws Exception {
	}

	// visits a statement, keeping an error in the error list
	protected void visitSafely(Node node, MetadataProvider metadata, SessionState state) {
		try {
			visit(node, metadata, state);
		} catch (Exception e) {
			errors.add(e);
		}
	}

	// false when node is a query of the given kind to visit (its nested queries done first); the sides of a set
	// operation are visited here
	protected boolean enterQuery(Node node, Class<?> kind, MetadataProvider metadata, SessionState state) throws Exception {
		if (node instanceof Block) {
			visit(((Block) node).getLeft(), metadata, state);
			visit(((Block) node).getRight(), metadata, state);
			return true;
		}
		if (!kind.isInstance(node))
			return true;
		new ConnectionRefreshStep(this, errors, metadata, state).executeSafely(node);
		return false;
	}

	protected void visitNext(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		if (next != null) {
			next.visit(node, metadata, state);
		}
	}

	@Override
	public void apply(Node statement, MetadataProvider metadata, SessionState state) throws Exception {
		visit(statement, metadata, state);
	}
}
