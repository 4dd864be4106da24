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
