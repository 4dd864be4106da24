package RenvaNo;

// The context OffsetZeroFilter evaluates constant expressions in: the client's session (else the server connection's),
// rows read through the connection when it is one, and the output given (else the session).
final class ClientAttributeHolder extends ExpressionEvaluators.SessionEvaluator {
	private final ServerContext server;
	private final QueryOutput output;

	public ClientAttributeHolder(ServerContext server, Context client, QueryOutput output) {
		super(client != null ? client : server == null ? null : server.getSessionContext());
		this.server = server;
		this.output = output;
	}

	@Override
	public SharePointContext getRecordSource() {
		return server instanceof SharePointContext ? (SharePointContext) server : null;
	}

	@Override
	public QueryOutput getCondition() {
		return output != null ? output : super.getCondition();
	}
}
