/*
 * Clears stored OAuth state for a connection. It resets either all OAuth settings or only the
 * token, as the reset request asks. In CREDENTIALS mode it also walks the chain of connections
 * reached through openSession and resets OAuth on each OAuthConnection. It then returns a schema
 * carrying result code 0.
 */
package RenvaNo;

public class OAuthResetHandler extends ProcedureHandler {

	@Override
	public ColumnDefinition execute() throws Exception {

		OAuthResetRequest watchDog = handler.getResetRequest();

		OAuthSettings oauth = ((ClientConnection) clientConnection).getOAuthSettings();
		if (oauth != null) {
			// Reset-all takes priority over reset-token, so when both are set only resetAll runs.
			if (watchDog.isResetAll()) {
				oauth.resetAll();
				
			} else if (watchDog.isResetToken()) {
				oauth.resetToken();
				
			}
		}

		if (StringUtils.textEquals(watchDog.getMode(), "CREDENTIALS")) {
			SchemaConnection root = firstConnection();
			// The loop ends when openSession returns null.
			while (root != null) {
				if (root instanceof OAuthConnection) {
					OAuthConnection conn = (OAuthConnection) root;
					try {
						conn.resetOAuth();
						
						// When the settings hold tokens, the token is cleared again after each
						// connection reset.
						if (oauth != null && oauth instanceof OAuthTokenSettings) {
							oauth.resetToken();
							
						}

					} catch (Exception e) {
						// A failing connection is logged at severity 2 and the walk continues with
						// the next one.
						this.logger.logWithDetail(2, MessageCode.GENERAL, MessageFormatter2.format("Parameter: {0}", new Object[]{"ResetOAuth failed. Error:" + StringUtils.getErrorText(e)}));
					}
				}
				root = root.openSession();
			}
		}

		SchemaBuilder schemaDef = new SchemaBuilder(this.logger, null);
		return schemaDef.setResult(0).build();
	}
}
