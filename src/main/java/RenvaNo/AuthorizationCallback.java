package RenvaNo;

// Receives the authorization URL that OAuthSettings.startAuthorization built; by default it is returned as the operation's URL output.
public class AuthorizationCallback {
    public void authorize ( RequestContext context, String url ) throws ServiceException {
        context.setOutput( "URL", url );
        context.commitRow( );
    }
}
