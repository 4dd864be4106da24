package RenvaNo;

public class AzureOAuthConfig extends OAuthSettings {
    public static String[] authorizeUrls = new String[]{"https://login.microsoftonline.com/{0}/oauth2/authorize", "https://login.microsoftonline.com/{0}/oauth2/v2.0/authorize", "{0}/adfs/oauth2/authorize"};
    public static String[] tokenUrls = new String[]{"https://login.microsoftonline.com/{0}/oauth2/token", "https://login.microsoftonline.com/{0}/oauth2/v2.0/token", "{0}/adfs/oauth2/token"};
    public static String[] clientTokenUrls = new String[]{"https://login.microsoftonline.com/{0}/oauth2/token", "https://login.microsoftonline.com/{0}/oauth2/v2.0/token", "{0}/adfs/oauth2/token"};
    public static String[] adminConsentUrls = new String[]{"https://login.microsoftonline.com/{0}/adminconsent", "https://login.microsoftonline.com/{0}/v2.0/adminconsent"};
    public static String adfsServerKey = "ADFSServer";
    public static String apiVersionKey = "ApiVersion";
    public static String includeNavigationPropertiesKey = "IncludeNavigationProperties";
    public static String azureTenantKey = "AzureTenant";
    public static String tenantKey = "Tenant";
    public static String useDeprecatedTenantKey = "UseDeprecatedTenant";
    public static String localRedirectUri = "http://localhost:33333";
    public String adfsHost = null;
    public String resource = null;
    public String tenant = "common";
    public String scope = null;
    private boolean consentRequested = false;
    private String endpointVersion;
    private String authScheme;
    private String[] authorizeUrlTemplates;
    private String[] tokenUrlTemplates;
    private String[] clientTokenUrlTemplates;
    private String[] adminConsentUrlTemplates;

    public AzureOAuthConfig ( String resource, PropertyBag prop ) throws ServiceException {
        this.endpointVersion = prop.get( "oauthendpointversion" );
        this.oauthVersion = "2.0";
        String azureEnvironment = StringUtils.defaultIfEmpty( prop.get( "AzureEnvironment" ), "GLOBAL" );
        this.authorizeUrlTemplates = new String[]{AzureEndpoints.authorizeUrl( azureEnvironment, "{0}", 1 ), AzureEndpoints.authorizeUrl( azureEnvironment, "{0}", 2 ), "{0}/adfs/oauth2/authorize"};
        this.tokenUrlTemplates = new String[]{AzureEndpoints.tokenUrl( azureEnvironment, "{0}", 1 ), AzureEndpoints.tokenUrl( azureEnvironment, "{0}", 2 ), "{0}/adfs/oauth2/token"};
        this.clientTokenUrlTemplates = new String[]{AzureEndpoints.tokenUrl( azureEnvironment, "{0}", 1 ), AzureEndpoints.tokenUrl( azureEnvironment, "{0}", 2 ), "{0}/adfs/oauth2/token"};
        this.adminConsentUrlTemplates = new String[]{AzureEndpoints.adminConsentUrl( azureEnvironment, "{0}", 1 ), AzureEndpoints.adminConsentUrl( azureEnvironment, "{0}", 2 )};
        this.resolveEndpoints( );
        setErrorPaths( prop );
        if ( StringUtils.equalsIgnoreCase( this.endpointVersion, "2.0" ) ) {
            this.scope = prop.get( "scope" );
        } else {
            this.resource = resource;
        }

    }

    public void beginCodeFlow ( RequestContext context, PropertyBag inputProps ) throws ServiceException {
        this.consentRequested = true;
        super.grantType = "CODE";
        super.startAuthorization( context, inputProps, new AuthorizationCallback( ) );
    }

    public static void setErrorPaths ( PropertyBag prop ) throws ServiceException {
        prop.setDefault( "errormessagepath", "/json/error_description" );
        prop.setDefault( "errorcodepath", "/json/error_codes" );
    }

    @Override
    protected void applyConnectionSettings ( RequestContext context, PropertyBag prop ) throws ServiceException {
        SharePointContext cis = (SharePointContext) context.getObject( "connection" );
        PropertyStore cs = super.connectionProperties != null ? super.connectionProperties : new ConnectionPropertyStore( cis );
        this.authScheme = cs.getValue( "authscheme" );
        if ( !StringUtils.isNullOrEmpty( cs.getValue( "AzureADResource" ) ) ) {
            this.resource = cs.getValue( "AzureADResource" );
        }

        boolean useDeprecatedTenant = StringUtils.toBoolean( prop.get( useDeprecatedTenantKey ), true );
        if ( !StringUtils.isNullOrEmpty( cs.getValue( tenantKey ) ) && useDeprecatedTenant ) {
            this.tenant = cs.getValue( tenantKey );
        } else if ( !StringUtils.isNullOrEmpty( prop.get( tenantKey ) ) && useDeprecatedTenant ) {
            this.tenant = prop.get( tenantKey );
        } else if ( !StringUtils.isNullOrEmpty( cs.getValue( azureTenantKey ) ) ) {
            this.tenant = cs.getValue( azureTenantKey );
        } else if ( !StringUtils.isNullOrEmpty( prop.get( azureTenantKey ) ) ) {
            this.tenant = prop.get( azureTenantKey );
        }

        if ( !StringUtils.isNullOrEmpty( cs.getValue( adfsServerKey ) ) ) {
            this.adfsHost = StringUtils.normalizeUrl( cs.getValue( adfsServerKey ), true );
        }

        if ( !StringUtils.isNullOrEmpty( this.tenant ) ) {
            this.resolveEndpoints( );
        }

        super.applyConnectionSettings( context, prop );
    }

    @Override
    protected void applyGrantParams ( RequestContext context, PropertyBag prop ) throws ServiceException {
        if ( super.grantType == null && !StringUtils.isNullOrEmpty( prop.get( "granttype" ) ) ) {
            super.grantType = prop.get( "granttype" );
        }

        if ( !StringUtils.isNullOrEmpty( this.resource ) ) {
            prop.set( "oauthparam:resource", this.resource );
            prop.set( "param:resource", this.resource );
        } else if ( !StringUtils.isNullOrEmpty( this.scope ) && !StringUtils.equalsIgnoreCase( super.grantType, "PASSWORD" ) ) {
            prop.set( "oauthparam:scope", this.scope );
            prop.set( "param:scope", this.scope );
        }

        String authScheme = StringUtils.defaultIfEmpty( prop.get( "authscheme" ), this.authScheme );
        super.applyGrantParams( context, prop );
        if ( StringUtils.equalsIgnoreCase( authScheme, "AzureADOpenID" ) ) {
            prop.set( "oauth_use_jwt", "false" );
        }

        prop.set( "authscheme", "NONE" );
        if ( super.grantType != null && StringUtils.equalsIgnoreCase( super.grantType, "CLIENT" ) ) {
            if ( StringUtils.equalsIgnoreCase( this.endpointVersion, "2.0" ) ) {
                String[] scopes;
                int i;
                if ( !StringUtils.isNullOrEmpty( this.scope ) && !this.scope.contains( "/.default" ) && this.scope.indexOf( "https://" ) > -1 ) {
                    scopes = StringUtils.split( this.scope, true, ' ' );

                    for ( i = 0; i < scopes.length; ++i ) {
                        if ( scopes[i].indexOf( "https://" ) == 0 ) {
                            this.scope = "https://" + StringUtils.getHost( scopes[i] ) + "/.default";
                            prop.set( "oauthparam:scope", this.scope );
                            prop.set( "param:scope", this.scope );
                            break;
                        }
                    }
                }

                prop.set( "other_options", " " );
            }

            if ( this.tenant.equals( "common" ) ) {
                throw new ServiceException( "500", "When the client credential grant type, the Tenant must be specified!" );
            }
        }

        if ( !StringUtils.equalsIgnoreCase( this.authScheme, "AzureServicePrincipal" ) && !StringUtils.equalsIgnoreCase( this.authScheme, "AzureServicePrincipalCert" ) ) {
            if ( StringUtils.equalsIgnoreCase( this.authScheme, "AzurePassword" ) ) {
                String gt = "PASSWORD";
                String pgt = prop.get( "GrantType" );
                if ( StringUtils.equalsIgnoreCase( pgt, "SAML_1" ) ) {
                    gt = pgt;
                }

                super.grantType = gt;
            } else if ( super.grantType == null || this.consentRequested ) {
                if ( !this.consentRequested && !StringUtils.isNullOrEmpty( this.scope ) && !this.scope.contains( "offline_access" ) ) {
                    this.scope = this.scope + " offline_access";
                    prop.set( "oauthparam:scope", this.scope );
                    prop.set( "param:scope", this.scope );
                }

                super.grantType = "CODE";
            }
        } else {
            super.grantType = "CLIENT";
            prop.set( "other_options", " " );
            prop.set( "grant_type", "client" );
        }

    }

    private void resolveEndpoints ( ) {
        boolean v2 = StringUtils.equalsIgnoreCase( this.endpointVersion, "2.0" );
        if ( !StringUtils.isNullOrEmpty( this.adfsHost ) ) {
            int i = 2;
            if ( !this.adfsHost.toLowerCase().startsWith( "http:" ) && !this.adfsHost.toLowerCase().startsWith( "https:" ) ) {
                this.adfsHost = "https://" + this.adfsHost;
            }

            this.authorizeUrl = StringUtils.format( this.authorizeUrlTemplates[i], new String[]{this.adfsHost} );
            this.tokenUrl = StringUtils.format( this.tokenUrlTemplates[i], new String[]{this.adfsHost} );
            this.clientTokenUrl = StringUtils.format( this.clientTokenUrlTemplates[i], new String[]{this.adfsHost} );
        } else {
            if ( this.consentRequested ) {
                this.authorizeUrl = StringUtils.format( this.adminConsentUrlTemplates[v2 ? 1 : 0], new String[]{this.tenant} );
            } else {
                this.authorizeUrl = StringUtils.format( this.authorizeUrlTemplates[v2 ? 1 : 0], new String[]{this.tenant} );
            }

            this.tokenUrl = StringUtils.format( this.tokenUrlTemplates[v2 ? 1 : 0], new String[]{this.tenant} );
            this.clientTokenUrl = StringUtils.format( this.clientTokenUrlTemplates[v2 ? 1 : 0], new String[]{this.tenant} );
        }

    }

    @Override
    protected void validateCredentials ( ) throws ServiceException {
        if ( StringUtils.isNullOrEmpty( this.accessToken ) && !StringUtils.equalsIgnoreCase( super.grantType, "PASSWORD" ) && !StringUtils.equalsIgnoreCase( super.grantType, "SAML_1" ) ) {
            boolean isPKCE = StringUtils.equalsIgnoreCase( "AzureADPKCE", this.authScheme );
            if ( isPKCE && StringUtils.isNullOrEmpty( super.clientId ) ) {
                throw ConfigErrors.invalidSetting( "The OAuthClientId value must be specified." );
            }

            if ( !isPKCE && ( StringUtils.isNullOrEmpty( super.clientId ) || StringUtils.isNullOrEmpty( super.clientSecret ) ) ) {
                throw ConfigErrors.invalidSetting( "The OAuthClientId and OAuthClientSecret values must be specified." );
            }
        }

    }
}
