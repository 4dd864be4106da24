package RenvaNo;

// GetOAuthAuthorizationURL: AzureOAuthConfig builds the authorization URL (output URL) from the inputs and the connection:
// AzureEnvironment, AzureTenant or ADFSServer, OAuthClientId, CallbackURL, State and the v2.0 scope of the site.
public class OAuthAuthorizationUrlOperation implements Describable {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		PropertyBag prop = settings(context, "AuthURL");
		new AzureOAuthConfig(null, prop).startAuthorization(context, prop, new AuthorizationCallback());
	}

	// a copy of the inputs as AzureOAuthConfig reads them: endpoint version 2.0, the scope relative to the site's host
	// (SharepointAuth.applyScope: with offline_access for AuthURL, without for AdminAuthURL)
	static PropertyBag settings(RequestContext context, String authScheme) throws ServiceException {
		PropertyBag prop = context.createProperties();
		prop.copyFrom(context.getInput());
		prop.set("oauthendpointversion", "2.0");
		new SharepointAuth(authScheme).applyScope(prop, context);
		return prop;
	}
}
