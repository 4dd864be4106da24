package RenvaNo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// OAuth settings of a connection (base of AzureOAuthConfig): client credentials, token, endpoints, grant inputs and the start of the code flow.
public class OAuthSettings {
    protected String oauthVersion = "2.0";
    protected String grantType;
    protected String clientId;
    protected String clientSecret;
    protected String accessToken;
    protected String callbackUrl;
    protected String authorizeUrl;
    protected String tokenUrl;
    protected String clientTokenUrl;
    protected PropertyStore connectionProperties;

    // fills the settings from the inputs, else from the connection's properties, builds the authorization URL and hands it to the callback
    public void startAuthorization ( RequestContext context, PropertyBag inputProps, AuthorizationCallback callback ) throws ServiceException {
        applyConnectionSettings( context, inputProps );
        applyGrantParams( context, inputProps );
        validateCredentials( );
        StringBuilder url = new StringBuilder( authorizeUrl ).append( authorizeUrl.indexOf( '?' ) < 0 ? '?' : '&' );
        url.append( "client_id=" ).append( encode( clientId ) ).append( "&response_type=code" );
        if ( !StringUtils.isNullOrEmpty( callbackUrl ) ) {
            url.append( "&redirect_uri=" ).append( encode( callbackUrl ) );
        }
        for ( String name : inputProps.findNames( "oauthparam:*" ) ) {
            url.append( '&' ).append( name.substring( name.indexOf( ':' ) + 1 ) ).append( '=' ).append( encode( inputProps.get( name ) ) );
        }
        if ( !StringUtils.isNullOrEmpty( inputProps.get( "state" ) ) ) {
            url.append( "&state=" ).append( encode( inputProps.get( "state" ) ) );
        }
        callback.authorize( context, url.toString( ) );
    }

    protected void applyConnectionSettings ( RequestContext context, PropertyBag prop ) throws ServiceException {
        Object connection = context.getObject( "connection" );
        if ( connectionProperties == null && connection instanceof SharePointContext ) {
            connectionProperties = new ConnectionPropertyStore( (SharePointContext) connection );
        }
        clientId = setting( prop, "OAuthClientId", clientId );
        clientSecret = setting( prop, "OAuthClientSecret", clientSecret );
        accessToken = setting( prop, "OAuthAccessToken", accessToken );
        callbackUrl = setting( prop, "CallbackURL", callbackUrl );
    }

    // the inputs of the token request
    protected void applyGrantParams ( RequestContext context, PropertyBag prop ) throws ServiceException {
        prop.set( "oauthversion", oauthVersion );
        prop.set( "clientid", clientId );
        prop.set( "clientsecret", clientSecret );
        prop.set( "callbackurl", callbackUrl );
        prop.set( "authorizationurl", authorizeUrl );
        prop.set( "tokenurl", StringUtils.equalsIgnoreCase( grantType, "CLIENT" ) ? clientTokenUrl : tokenUrl );
        if ( grantType != null ) {
            prop.set( "granttype", grantType );
        }
    }

    protected void validateCredentials ( ) throws ServiceException {
        if ( StringUtils.isNullOrEmpty( accessToken ) && StringUtils.isNullOrEmpty( clientId ) ) {
            throw ConfigErrors.invalidSetting( "The OAuthClientId value must be specified." );
        }
    }

    // forgets the token, here and in the connection, so the next request authorizes again
    public void resetToken ( ) {
        accessToken = null;
        if ( connectionProperties != null ) {
            connectionProperties.setValue( "OAuthAccessToken", "" );
            connectionProperties.setValue( "OAuthRefreshToken", "" );
        }
    }

    public void resetAll ( ) {
        resetToken( );
        grantType = null;
        clientId = null;
        clientSecret = null;
        callbackUrl = null;
    }

    private String setting ( PropertyBag prop, String name, String current ) {
        if ( !StringUtils.isNullOrEmpty( prop.get( name ) ) ) {
            return prop.get( name );
        }
        if ( connectionProperties != null && !StringUtils.isNullOrEmpty( connectionProperties.getValue( name ) ) ) {
            return connectionProperties.getValue( name );
        }
        return current;
    }

    private static String encode ( String value ) {
        return URLEncoder.encode( value == null ? "" : value, StandardCharsets.UTF_8 );
    }
}
