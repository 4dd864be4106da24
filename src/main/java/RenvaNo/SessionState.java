package RenvaNo;

import java.util.IdentityHashMap;
import java.util.Map;

// What a normalization pass keeps while it walks one statement: the statement and the nodes already processed
// (shared with the states of the queries nested in it, see merge).
public final class SessionState {
	private final Node statement;
	private final Map<Object, Boolean> processed;

	private SessionState(Node statement, SessionState outer) {
		this.statement = statement;
		this.processed = outer == null ? new IdentityHashMap<Object, Boolean>() : outer.processed;
	}

	public static SessionState of(Node statement) {
		return new SessionState(statement, null);
	}

	public static SessionState create(Node statement) {
		return of(statement);
	}

	public static SessionState forNode(Node statement) {
		return of(statement);
	}

	// the state of a query nested in the query of state
	public static SessionState merge(SessionState state, Node statement) {
		return new SessionState(statement, state);
	}

	// the table unqualified columns of the statement belong to: its only FROM table, else null
	public Principal getDefaultPrincipal() {
		Principal p = statement instanceof FromTable ? ((FromTable) statement).getSource() : statement instanceof DeleteStatement ? statement.getTarget() : null;
		return p != null && !p.hasJoin() && p.isTable() ? p : null;
	}

	// marks the node processed; true when it already was
	public boolean markProcessed(Object node) {
		return processed.put(node, Boolean.TRUE) != null;
	}
}
