package RenvaNo;

// GetAdminOAuthAuthorizationURL (REST): the admin consent URL of AzureOAuthConfig's code flow for the app (inputs as
// GetOAuthAuthorizationURL's); output URL.
public class AdminOAuthAuthorizationUrlOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		PropertyBag prop = OAuthAuthorizationUrlOperation.settings(ctx, "AdminAuthURL");
		new AzureOAuthConfig(null, prop).beginCodeFlow(ctx, prop);
	}
}
