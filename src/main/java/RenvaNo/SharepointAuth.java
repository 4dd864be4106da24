/*
 * Sets up authentication for a SharePoint connection and gathers the static helpers the connector
 * relies on: URL and domain checks, site path splitting, list template and column type mapping,
 * and field exclusion lists. On the instance side, createTokenRequest takes the base OAuth
 * request, marks secrets as sensitive, pins endpoint version 2.0 and finally rewrites the scope
 * against the site root. The static configure entry point checks the URL and reads the edition
 * from the connection cache. It then either hands the request to the on-premise configurer or
 * chooses between an SSO cookie and OAuth settings. The other helpers share only the read-only
 * template and exclusion tables.
 */
package RenvaNo;

import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class SharepointAuth extends OAuthProvider {

    /**
     * These are the JSON paths where error text is looked up. getErrorMessagePaths hands out this
     * same array instance on every call.
     */
    private final static String[] errorPaths = { "/json/error_description", "/json/error/message/value" };
    /**
     * This value decides in applyScope whether offline_access is appended to the scope. The
     * no-argument constructor keeps "AuthURL".
     */
    protected String authScheme = "AuthURL";

    public SharepointAuth() {
    }

    public SharepointAuth(String authScheme) {
        this.authScheme = authScheme;
    }

    @Override
    public PropertyBag createTokenRequest(RequestContext oAuthParams) throws ServiceException {
        // The base request is built first, so the settings below override anything super put in
        // under the same names.
        PropertyBag tokenRequest = super.createTokenRequest(oAuthParams);
        tokenRequest.setValue("useCDataCallback", "true");
        // Client secret, code and refresh token are added to any sensitive URL parameters the base
        // request already lists.
        addSensitiveUrlParams(tokenRequest, "client_secret,code,refresh_token");
        applySensitiveAttributes(tokenRequest, "access_token,refresh_token");
        tokenRequest.setValue("oauthendpointversion", "2.0");
        // The scope is applied last so that it sees whatever scope the base request set.
        applyScope(tokenRequest, oAuthParams);
        return tokenRequest;
    }

    // Prefixes every requested scope with the SharePoint root URL.
    public void applyScope(PropertyBag tokenRequest, RequestContext requestContext) throws ServiceException {
        // The context's "connection" attribute must be a SharePointContext, or the cast throws
        // ClassCastException.
        SharePointContext conn = (SharePointContext) requestContext.getAttribute("connection");
        String sharePointUrl = StringUtils.getRootUrl(conn.getCachedValue("URL"), true);
        StringBuilder buffer = new StringBuilder();
        // Each space-separated scope gets the root prepended. For example, with root R, the scope
        // "A B" becomes "R/A R/B".
        if (!StringUtils.isNullOrEmpty(tokenRequest.getValue("scope"))) {
            String[] parts = StringUtils.splitOnChar(tokenRequest.getValue("scope"), true, ' ');
            for (int jj = 0; jj < parts.length; jj++) {
                buffer.append(sharePointUrl).append("/").append(parts[jj]);
                if (jj != (parts.length - 1)) {
                    buffer.append(" ");
                }
            }
        }
        else {
            // With no scope, AllSites.Manage under the root is stored at once. A scheme that skips
            // both branches below therefore still ends up with this default.
            tokenRequest.setValue("scope", sharePointUrl + "/AllSites.Manage");
            buffer.append(sharePointUrl).append("/AllSites.Manage");
        }
        // AuthURL and AccessToken add offline_access, giving for example "R/A R/B offline_access",
        // and AdminAuthURL gets the bare prefixed list. Any other scheme keeps the scope exactly
        // as the base request set it, or the default written above.
        if (StringUtils.equalsIgnoreCase(this.authScheme, "AuthURL") || StringUtils.equalsIgnoreCase(this.authScheme, "AccessToken")) {
            tokenRequest.setValue("scope", buffer + " offline_access");
        }
        else if (StringUtils.equalsIgnoreCase(this.authScheme, "AdminAuthURL")) {
            tokenRequest.setValue("scope", buffer.toString());
        }
    }

    public void applySensitiveAttributes(PropertyBag tokenRequest, String values) throws ServiceException {
        // setValue replaces any earlier list of sensitive response attributes instead of extending
        // it.
        tokenRequest.setValue("encodingsensitiveattributes", "true");
        tokenRequest.setValue("sensitiveresponseattributes", values);
    }

    public void addSensitiveUrlParams(PropertyBag tokenRequest, String values) throws ServiceException {
        // The base request must already hold a non-null value here. An empty value "" plus "a,b"
        // gives "a,b", while "x" gives "x,a,b".
        String oldValues = tokenRequest.getValue("sensitiveurlparams");
        tokenRequest.setValue("encodingsensitivepostdata", "true");
        tokenRequest.setValue("sensitiveurlparams", oldValues + (oldValues.length() == 0 ? values : "," + values));
    }

    @Override
    public String getEncodedPrimaryKey() {
        return "RLJzWz5h4fzIq2ATkhrlAwofjmcHtSH2MxsSQbO3aJGqMRfVsG9X5tunq0uPofjU";
    }

    @Override
    public String getEncodedSecondaryKey() {
        return "WPI5sFBhxExULv5WPfUG5/QRPJRRRR4GCnPteeAQdDH0dk03Is+nfZn0ooL/FTAb";
    }

    /**
     * The URL is validated before anything reads the connection cache, so a bad URL fails with a
     * clear configuration error.
     */
    public static void configure(SharePointContext conn, RequestContext requestContext, PropertyBag tokenRequest) throws ServiceException {
        String url = tokenRequest.getValue("url");
        if (StringUtils.isNullOrEmpty(url)) {
            throw ErrorMessages.configurationError("The URL is required");
        }
        isHttpUrl(url, true);
        // Spaces are stripped so that "Sharepoint On Premise" compares equal to
        // "SharepointOnPremise". The connection must hold a non-null edition, or replace throws.
        String sharePointEdition = conn.getCachedValue("sharepointedition").replace(" ", "");
        tokenRequest.setValue("edition", sharePointEdition);
        // On-premise setup is handed entirely to SharePointConnectionConfigurer once
        // UseSPOnlineAuth is set. Every other edition goes through configureAuthentication.
        if (StringUtils.equalsIgnoreCase(sharePointEdition, "SharepointOnPremise")) {
            tokenRequest.setValue("UseSPOnlineAuth", "true");
            SharePointConnectionConfigurer.applyProperties(requestContext, tokenRequest, conn);
        }
        else {
            configureAuthentication(conn, requestContext, tokenRequest);
        }
    }

    public static boolean isHttpUrl(String url, boolean throwOnFailure) throws ServiceException {
        boolean result = (StringUtils.startsWith(url, "http://", true) || StringUtils.startsWith(url, "https://", true));
        if (!result && throwOnFailure) {
            throw ErrorMessages.configurationError("The URL must start with http or https");
        }
        return result;
    }

    private static void configureAuthentication(SharePointContext conn, RequestContext requestContext, PropertyBag tokenRequest) throws ServiceException {
        if (SharePointConnectionConfigurer.usesSso(conn)) {
            tokenRequest.setValue("UseSPOnlineAuth", "true");
            tokenRequest.setValue("UseSSO", "true");
            // On the first call no cookie is cached, so the code logs in through AuthCookieSession
            // and stores the cookie in "_ssoCookie". Later calls send the cached cookie as a
            // Cookie header without logging in again.
            if (StringUtils.isNullOrEmpty(conn.getCachedValue("_ssoCookie"))) {
                // SSODomain is forwarded only when the connection sets it.
                if (!StringUtils.isNullOrEmpty(conn.getCachedValue("SSODomain"))) {
                    tokenRequest.setValue("SSODomain", conn.getCachedValue("SSODomain"));
                }
                tokenRequest.setValue("siteurl", tokenRequest.getValue("url"));
                tokenRequest.setValue("SSOLoginUrl", conn.getCachedValue("SSOLoginUrl"));
                tokenRequest.setValue("SSOProperties", conn.getCachedValue("SSOProperties"));
                AuthCookieSession oauth = new AuthCookieSession();
                // authenticate has to finish before oauth.cookie is read on the next lines.
                oauth.authenticate(requestContext, tokenRequest);
                tokenRequest.setValue("header:name", "Cookie");
                tokenRequest.setValue("header:value", oauth.cookie);
                try {
                    // A failure while caching the cookie is rethrown through
                    // ExceptionConverter.wrap, after the cookie header has already been set on the
                    // request.
                    conn.setCachedValue("_ssoCookie", oauth.cookie);
                }
                catch (Exception ex) {
                    throw ExceptionConverter.wrap(ex);
                }
            }
            else {
                tokenRequest.setValue("header:name", "Cookie");
                tokenRequest.setValue("header:value", conn.getCachedValue("_ssoCookie"));
            }
        }
        else {
            String authScheme = tokenRequest.getValue("authscheme");
            // OAuthJWT and AzureServicePrincipalCert use the JWT bearer flow and also receive the
            // JWT timing values further down.
            boolean jwtbearerflow = StringUtils.equalsIgnoreCase(authScheme, "OAuthJWT") || StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert");
            boolean azurespnsecret = StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal");
            String[] validAuthSchemes = new String[] { "OAuth", "AzureAD", "AzurePassword", "AzureMSI" };
            // Seven schemes are accepted: the four in the array plus the three covered by the
            // flags. Any other scheme throws a configuration error naming the scheme, schema and
            // edition.
            if (StringUtils.containsIgnoreCase(validAuthSchemes, authScheme) || jwtbearerflow || azurespnsecret) {
                String scope = conn.getCachedValue("scope");
                // A scope already on the request wins. Otherwise the connection's scope is used
                // unless it is empty or "NONE", in which case ".default" is used. For example, a
                // connection scope of "NONE" with no request scope gives ".default".
                if (StringUtils.isNullOrEmpty(tokenRequest.getValue("scope"))) {
                    if (!StringUtils.isNullOrEmpty(scope) && !StringUtils.equalsIgnoreCase(scope, "NONE")) {
                        tokenRequest.setValue("scope", scope);
                    }
                    else {
                        tokenRequest.setValue("scope", ".default");
                    }
                }
                // state and the primary key each take the first non-empty candidate: the request
                // before the connection, and the primary key before the fallback key.
                tokenRequest.setValue("state", StringUtils.firstNonEmpty(tokenRequest.getValue("state"), conn.getCachedValue("state")));
                tokenRequest.setValue(ConnectionKeys.PRIMARY_KEY, StringUtils.firstNonEmpty(conn.getCachedValue(ConnectionKeys.PRIMARY_KEY), conn.getCachedValue(ConnectionKeys.FALLBACK_KEY)));
                // authscheme is overwritten with "NONE" only after the local flags above have read
                // the original value, so this line must stay after those checks.
                tokenRequest.setValue("authscheme", "NONE");
                tokenRequest.setValue("version", "2.0");
                tokenRequest.setValue("refreshTokenHeaderName", "x-ms-diagnostics");
                tokenRequest.setValue("refreshTokenHeaderValue", "expire");
                if (jwtbearerflow) {
                    // These JWT timing values are copied only in the JWT bearer flow.
                    tokenRequest.setValue("OAuthJWTIssuedAt", conn.getCachedValue("OAuthJWTIssuedAt"));
                    tokenRequest.setValue("OAuthJWTExpiration", conn.getCachedValue("OAuthJWTExpiration"));
                    tokenRequest.setValue("OAuthJWTNotBeforeTime", conn.getCachedValue("OAuthJWTNotBeforeTime"));
                }
            }
            else {
                throw ErrorMessages.configurationError("The '{0}' authentication scheme is not supported with the following configuration: Schema='{1}', SharePointEdition='{2}'.",
                        authScheme, conn.getCachedValue("schema"), conn.getCachedValue("sharepointedition"));
            }
        }
    }

    public static void validateOAuthToken(RequestContext requestContext) throws ServiceException {
        String edition = requestContext.getProperty("edition");
        String accessToken = requestContext.getProperty("oauthaccesstoken");
        // An access token is required only for SharePoint Online without SSO. Other editions, and
        // Online with UseSSO set, pass even with an empty token.
        boolean isOnline = StringUtils.equalsIgnoreCase(edition, "SharepointOnline");
        // A null token becomes "" and surrounding spaces are trimmed, so a blank token counts as
        // empty.
        accessToken = StringUtils.trimChars(accessToken == null ? "" : accessToken, " ");
        boolean isAccessTokenEmpty = StringUtils.isNullOrEmpty(accessToken);
        boolean ssoEnabled = StringUtils.toBoolean(requestContext.getProperty("UseSSO"), false);
        if (isAccessTokenEmpty && isOnline && !ssoEnabled) {
            throw ExceptionConverter.fromError(new ErrorInfo(ErrorCategory.OAUTH, 0x30003, "OAuthAccessToken is required."));
        }
    }

    public static Hashtable<String, String[]> getErrorMessagePaths() {
        // A new table is built on every call, but it always wraps the shared errorPaths array.
        Hashtable<String, String[]> errorMessagePaths = new Hashtable<String, String[]>();
        errorMessagePaths.put("errormessagepath", errorPaths);
        return errorMessagePaths;
    }

    // Maps a SharePoint field type id to a java.sql.Types code.
    public static int getFieldTypeCode(String fieldTypeId) {
        // The check runs before the switch because switching on a null String throws. For example,
        // "10" gives DECIMAL and "9" gives DOUBLE, while an empty value or an unlisted id such as
        // "2" gives VARCHAR.
        if (StringUtils.isNullOrEmpty(fieldTypeId))
            return Types.VARCHAR;
        switch (fieldTypeId) {
        case "10":
            return Types.DECIMAL;
        case "4":
            return Types.TIMESTAMP;
        case "9":
            return Types.DOUBLE;
        case "8":
            return Types.BOOLEAN;
        default:
            return Types.VARCHAR;
        }
    }

    public static String getColumnTypeId(String columnType) throws ServiceException {
        // Names match ignoring case, and synonyms share a code: "varchar" and "text" both give
        // "2", and "float" gives "9". Any name not listed ends in the invalidValue error at the
        // bottom.
        if (StringUtils.equalsIgnoreCase("int", columnType) || StringUtils.equalsIgnoreCase("integer", columnType)) {
            return "1";
        }
        if (StringUtils.equalsIgnoreCase("string", columnType) || StringUtils.equalsIgnoreCase("varchar", columnType) || StringUtils.equalsIgnoreCase("text", columnType)) {
            return "2";
        }
        if (StringUtils.equalsIgnoreCase("Note", columnType)) {
            return "3";
        }
        if (StringUtils.equalsIgnoreCase("datetime", columnType)) {
            return "4";
        }
        if (StringUtils.equalsIgnoreCase("Counter", columnType)) {
            return "5";
        }
        if (StringUtils.equalsIgnoreCase("Choice", columnType)) {
            return "6";
        }
        if (StringUtils.equalsIgnoreCase("Lookup", columnType)) {
            return "7";
        }
        if (StringUtils.equalsIgnoreCase("Boolean", columnType)) {
            return "8";
        }
        if (StringUtils.equalsIgnoreCase("decimal", columnType) || StringUtils.equalsIgnoreCase("double", columnType) || StringUtils.equalsIgnoreCase("float", columnType)
                || StringUtils.equalsIgnoreCase("number", columnType)) {
            return "9";
        }
        if (StringUtils.equalsIgnoreCase("Currency", columnType)) {
            return "10";
        }
        if (StringUtils.equalsIgnoreCase("url", columnType)) {
            return "11";
        }
        if (StringUtils.equalsIgnoreCase("Guid", columnType)) {
            return "14";
        }
        if (StringUtils.equalsIgnoreCase("MultiChoice", columnType)) {
            return "15";
        }
        if (StringUtils.equalsIgnoreCase("User", columnType) || StringUtils.equalsIgnoreCase("person", columnType)) {
            return "20";
        }
        if (StringUtils.equalsIgnoreCase("ModStat", columnType)) {
            return "23";
        }
        if (StringUtils.equalsIgnoreCase("PageSeparator", columnType)) {
            return "26";
        }
        if (StringUtils.equalsIgnoreCase("WorkflowEventType", columnType)) {
            return "30";
        }
        if (StringUtils.equalsIgnoreCase("Geolocation", columnType)) {
            return "31";
        }
        throw ErrorMessages.invalidValue("Invalid value for attribute ColumnType. The allowed values are: Integer, Text, Note, DateTime, Counter, Choice, Lookup, Boolean, Number, Currency, URL, Guid, MultiChoice, User, ModStat, PageSeparator, WorkflowEventType, Geolocation.");
    }

    public static boolean isInternal(QueryPropertyBag queryPropertyBag) throws ServiceException {
        // A missing "other:isinternal" value counts as false.
        return StringUtils.toBoolean(queryPropertyBag.getValue("other:isinternal"), false);
    }

    // A null list means no restriction; template names are resolved to their numeric ids before comparing.
    public static boolean containsAny(String[] values, String compareValue) throws ServiceException {
        // For example, with values {"101", "Tasks"} and compareValue "107", "101" is compared as
        // it is and "Tasks" resolves to "107", so the result is true. An unmapped name throws from
        // resolveTemplate, and an empty array returns false.
        if (values == null)
            return true;
        for (String value : values) {
            if (StringUtils.equalsIgnoreCase(StringUtils.isNumeric(value) ? value : resolveTemplate(value, true), compareValue)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getTableListTypes(ClientConnection conn) {
        String tableListTypes = conn.getCachedValue("TableListTypes");
        // Returns null when TableListTypes is empty, which containsAny treats as no restriction.
        return StringUtils.isNullOrEmpty(tableListTypes) ? null : StringUtils.split(tableListTypes, ",");
    }

    /**
     * The map is built once when the class loads and is only read afterwards. Its keys keep their
     * mixed case, so lookups go through resolveTemplate's scan rather than get.
     */
    private static final Hashtable<String, String> templateIds = buildTemplateMap();

    private static Hashtable<String, String> buildTemplateMap() {
        Hashtable<String, String> map = new Hashtable<>();
        map.put("GenericList", "100");
        map.put("DocumentLibrary", "101");
        map.put("Survey", "102");
        map.put("Links", "103");
        map.put("Announcements", "104");
        map.put("Contacts", "105");
        map.put("Events", "106");
        map.put("Tasks", "107");
        map.put("DiscussionBoard", "108");
        map.put("PictureLibrary", "109");
        map.put("DataSources", "110");
        map.put("WebTemplateCatalog", "111");
        map.put("UserInformation", "112");
        map.put("WebPartCatalog", "113");
        map.put("ListTemplateCatalog", "114");
        map.put("XMLForm", "115");
        map.put("MasterPageCatalog", "116");
        map.put("NoCodeWorkflows", "117");
        map.put("WorkflowProcess", "118");
        map.put("WebPageLibrary", "119");
        map.put("CustomGrid", "120");
        map.put("DataConnectionLibrary", "130");
        map.put("WorkflowHistory", "140");
        map.put("GanttTasks", "150");
        map.put("Meetings", "200");
        map.put("Agenda", "201");
        map.put("MeetingUser", "202");
        map.put("Decision", "204");
        map.put("MeetingObjective", "207");
        map.put("TextBox", "210");
        map.put("ThingsToBring", "211");
        map.put("HomePageLibrary", "212");
        map.put("Posts", "301");
        map.put("Comments", "302");
        map.put("Categories", "303");
        map.put("ExternalList", "600");
        map.put("IssueTracking", "1100");
        map.put("AdminTasks", "1200");
        return map;
    }

    public static String getTemplateId(String templateId) throws ServiceException {
        // An unknown name throws invalidValue with the list of allowed template names.
        return resolveTemplate(templateId, false);
    }

    public static String resolveTemplate(String templateId, boolean allowName) throws ServiceException {
        // A null or empty id is returned unchanged instead of throwing.
        if (StringUtils.isNullOrEmpty(templateId))
            return templateId;
        Enumeration<String> keys = StringUtils.keys(templateIds);
        // A linear scan with a case-insensitive compare, so "tasks" gives "107". A numeric id such
        // as "100" is not a key and throws, which is why containsAny checks isNumeric first.
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (StringUtils.equalsIgnoreCase(key, templateId)) {
                return templateIds.get(key);
            }
        }
        // allowName only chooses the error. When it is true, a configuration error points to
        // numeric values and TableListTypes; when it is false, invalidValue lists the names.
        if (allowName) {
            throw ErrorMessages.configurationError("Template '" + templateId
                    + "' is not mapped. Please use the numeric value instead. See connection property 'TableListTypes' for details.");
        }
        throw ErrorMessages.invalidValue(
                "Invalid value for attribute Template. The allowed values are: GenericList, DocumentLibrary, Survey, Links, Announcements, Contacts, Events, Tasks, DiscussionBoard, NoCodeWorkflows, MasterPageCatalog, XMLForm, ListTemplateCatalog, WebPartCatalog, UserInformation, WebTemplateCatalog, DataSources, PictureLibrary, Agenda, Meetings, GanttTasks, WorkflowHistory, DataConnectionLibrary, CustomGrid, WebPageLibrary, WorkflowProcess, AdminTasks, IssueTracking, ExternalList, Categories, Comments, Posts, HomePageLibrary, ThingsToBring, TextBox, MeetingObjective, Decision, MeetingUser.");
    }

    public static String trimSlashes(String in) {
        if (StringUtils.isNullOrEmpty(in))
            return "";
        // At most one slash is removed from each end: "/a/b/" gives "a/b", and "//a" gives "/a".
        int offset = 0;
        if (StringUtils.startsWith(in, "/", true))
            offset++;
        int end = in.length();
        if (StringUtils.endsWith(in, "/", true))
            end--;
        return in.substring(offset, end);
    }

    public static String validateSiteUrl(String siteUrl, String connectionUrl, String attrName) throws ServiceException {
        if (StringUtils.isNullOrEmpty(siteUrl))
            throw ErrorMessages.missingValue("SiteURL must be specified to return '{0}'.", attrName);
        siteUrl = StringUtils.trimChars(siteUrl, " ");
        connectionUrl = StringUtils.trimChars(connectionUrl, " ");
        if (siteUrl.endsWith("/")) {
            siteUrl = siteUrl.substring(0, siteUrl.length() - 1);
        }
        if (!StringUtils.startsWithIgnoreCase(siteUrl, "https://") && !StringUtils.startsWithIgnoreCase(siteUrl, "http://")) {
            siteUrl = "https://" + siteUrl;
        }
        // Only the hosts are compared, and "-my" personal-site hosts are folded onto the plain
        // host first, so paths may differ freely.
        String siteDomain = new UrlParser(siteUrl).getHost();
        siteDomain = StringUtils.normalize(siteDomain);
        siteDomain = normalizeDomain(siteDomain);
        connectionUrl = new UrlParser(connectionUrl).getHost();
        connectionUrl = StringUtils.normalize(connectionUrl);
        connectionUrl = normalizeDomain(connectionUrl);
        if (!StringUtils.equalsIgnoreCase(siteDomain, connectionUrl)) {
            throw ErrorMessages.invalidValue("The domain of the specified {0} must match the domain used to connect to the SharePoint site.", "SiteURL");
        }
        return siteUrl;
    }

    // Splits a site reference into the site URL and the server-relative path.
    public static String[] resolveSiteUrl(String siteUrl, String siteId) {
        // rel is the path part of siteUrl after its root, and it is empty when the connection
        // points at the root itself.
        String root = StringUtils.getRootUrl(siteUrl, true);

        String rel = StringUtils.replace(siteUrl, root, "");
        // For a relative siteId, backslashes become slashes and a leading slash is added, then rel
        // is prefixed unless the path already lies under it. For example, with rel "/sites/a",
        // "lists\x" becomes "/sites/a/lists/x" and "/sites/a/b" stays as it is. The trailing "/"
        // on both sides stops "/sites/ab" from counting as under "/sites/a".
        if (!StringUtils.startsWithIgnoreCase(siteId, "http://") && !StringUtils.startsWithIgnoreCase(siteId, "https://")) {
            siteId = StringUtils.replace(siteId, "\\", "/");
            if (!StringUtils.startsWith(siteId, "/", false))
                siteId = "/" + siteId;
            if (!StringUtils.startsWith(siteId + "/", rel + "/", true)) { // the site's path or a path in it
                siteId = rel + siteId;
            }
        }
        else {
            try {
                // "+" is escaped as %2B first so that decoding keeps a literal plus instead of
                // turning it into a space.
                siteId = StringUtils.urlDecode(StringUtils.replace(siteId, "+", "%2B"));
            }
            catch (Exception ex) {
                // keep the value undecoded
            }
            String token = "/sites/";
            String token2 = "/teams/";
            String[] patterns = { token, token2 };
            String key = token;
            // "/teams/" wins when both tokens appear. The site is the segment from the token up to
            // the next slash. For example, ".../sites/x/lists/y" gives the site "/sites/x" and the
            // path "/sites/x/lists/y".
            if (StringUtils.containsAny(siteId, patterns)) {
                if (StringUtils.containsText(siteId, token2, true)) {
                    key = token2;
                }
                int start = siteId.toLowerCase().indexOf(key);
                int end = siteId.toLowerCase().indexOf("/", start + key.length());
                // If no slash follows the site name, as in a URL ending in "/sites/x", end is -1
                // and the cases below are tried instead.
                if (start != -1 && end != -1) {
                    String thisSite = siteId.substring(start, end);
                    siteId = siteId.substring(start);
                    // The found site replaces rel inside siteUrl when the connection is on a
                    // subsite, and is appended to siteUrl when it is at the root.
                    if (!StringUtils.isNullOrEmpty(rel))
                        thisSite = StringUtils.replaceIgnoreCase(siteUrl, rel, thisSite);
                    else
                        thisSite = siteUrl + thisSite;
                    return new String[] { thisSite, siteId };
                }
            }
            // The connection is at the root and siteId lies under it, so siteUrl is stripped and
            // the rest becomes the path: siteUrl R with "R/lists/y" gives {R, "/lists/y"}.
            if (StringUtils.isNullOrEmpty(rel) && StringUtils.startsWith(siteId, siteUrl, true)) {
                siteId = StringUtils.replaceIgnoreCase(siteId, siteUrl, "");
                return new String[] { siteUrl, siteId };
            }
            String siteRoot = StringUtils.getRootUrl(siteUrl, true);
            // The connection is on a subsite and siteId is on the same root with no sites or teams
            // token, so the path is rel followed by whatever comes after the root.
            if (!StringUtils.isNullOrEmpty(rel) && !StringUtils.containsAny(siteId, patterns) && StringUtils.startsWithIgnoreCase(siteId, siteRoot)) {
                String remainder = StringUtils.replaceIgnoreCase(siteId, siteRoot, "");
                siteId = rel + remainder;
                return new String[] { siteUrl, siteId };
            }
        }
        // Otherwise siteUrl is returned with siteId as far as it has been processed: prefixed in
        // the relative case, or decoded in the absolute case.
        return new String[] { siteUrl, siteId };
    }

    public static void validateDomain(String connectionUrl, String url, String urlName) throws ServiceException {
        // A relative URL has no domain to compare, so it passes without a check.
        if (!isHttpUrl(url, false)) {
            return;
        }
        // Both roots are trimmed and folded for "-my" hosts before the case-insensitive compare. A
        // mismatch throws with urlName in the message.
        String connectionDomain = StringUtils.getRootUrl(connectionUrl, true);
        connectionDomain = StringUtils.trim(connectionDomain);
        connectionDomain = normalizeDomain(connectionDomain);
        String urlDomain = StringUtils.getRootUrl(url, true);
        urlDomain = StringUtils.trim(urlDomain);
        urlDomain = normalizeDomain(urlDomain);
        if (!StringUtils.equalsIgnoreCase(connectionDomain, urlDomain)) {
            throw ErrorMessages.invalidValue("The domain of the specified {0} must match the domain used to connect to the SharePoint site.", urlName);
        }
    }

    // Treats "-my" (personal site) hosts as belonging to the same SharePoint domain.
    private static String normalizeDomain(String domain) {
        String token = "-my.sharepoint.";
        // For example, "t-my.sharepoint.com" becomes "t.sharepoint.com".
        if (StringUtils.containsText(domain, token, true)) {
            domain = StringUtils.replace(domain, token, ".sharepoint.");
        }
        return domain;
    }

    public static boolean isList(QueryPropertyBag queryPropertyBag) {
        // A missing "other:islist" value counts as false.
        return StringUtils.parseBoolean(queryPropertyBag.getValue("other:islist"), false);
    }

    public static boolean hasViewFields(QueryPropertyBag queryPropertyBag) {
        // A null bag counts as having no view fields rather than throwing.
        return queryPropertyBag != null && !StringUtils.isNullOrEmpty(queryPropertyBag.getValue("other:viewFields"));
    }

    public static class ExcludedFields {
        /**
         * The three lists are fixed and are only queried through the static membership tests
         * below.
         */
        private final static String[] defaultExcludedFields = { "Attachments", "RoleAssignments", "RoleAssignmentMember", "RoleDefinitionBindings", "Comments", "ListItems", "Sites", "Users", "Subsites" };
        private final static String[] subsiteExcludedFields = { "Users", "SubSites", "RoleAssignments", "RoleDefinitionBindings", "RoleAssignmentMember", "Attachments" };
        private final static String[] userExcludedFields = { "Users", "Subsites" };

        private final static HashMap<String, String[]> fieldExclusionMap = new HashMap<String, String[]>();
        static {
            // The keys are lower-case, so isExcludedFor lower-cases the view name before the
            // lookup, while the field is compared ignoring case. For example, view "AllEvents"
            // with field "BannerImageUrl" is excluded.
            fieldExclusionMap.put("allpages", new String[] { "principalcount" });
            fieldExclusionMap.put("allevents", new String[] { "principalcount", "bannerimageurl" });
            fieldExclusionMap.put("allfiles", new String[] { "odata__extendeddescription" });
        }

        public static boolean isDefaultExcluded(String field) {
            return StringUtils.contains(defaultExcludedFields, field, true);
        }

        public static boolean isSubsiteExcluded(String field) {
            return StringUtils.contains(subsiteExcludedFields, field, true);
        }

        public static boolean isUserExcluded(String field) {
            return StringUtils.contains(userExcludedFields, field, true);
        }

        public static boolean isExcludedFor(String viewName, String field) {
            viewName = StringUtils.normalize(viewName);
            field = StringUtils.normalize(field);
            // A view with no entry in the map excludes nothing.
            if (fieldExclusionMap.containsKey(viewName.toLowerCase())) {
                return StringUtils.containsIgnoreCase(fieldExclusionMap.get(viewName.toLowerCase()), field);
            }
            return false;
        }
    }


    // the same exclusions under the name the list reader uses
    public static class Exclusions extends ExcludedFields {
    }

    // url without trailing slashes
    public static String normalizeUrl(String url) {
        if (url == null)
            return null;
        // For example, " a/b// " becomes "a/b". Unlike trimSlashes, every trailing slash is
        // removed and leading slashes are kept, and null passes through.
        url = url.trim();
        while (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        return url;
    }

    // a list's items are read with their lookup columns expanded unless the table says it has none
    public static boolean hasLookupColumns(QueryPropertyBag table) {
        // The table must be a list. Any value other than "false" (ignoring case), including a
        // missing value, counts as having lookup columns.
        return table != null && isList(table) && !StringUtils.equalsIgnoreCase(table.getValue("other:haslookupcolumns"), "false");
    }

    // checks a REST operation's parameters: the inputs the spec marks required are given, and the url is on the connection's domain
    public static void validate(PropertyBag inputSpec, RequestContext request, PropertyBag parameters) throws ServiceException {
        // An input counts as required when its spec value contains "required", ignoring case. The
        // first required input that is missing throws, with its name in the message.
        if (inputSpec != null)
            for (String name : inputSpec.getNames())
                if (StringUtils.containsIgnoreCase(inputSpec.get(name), "required", true) && StringUtils.isNullOrEmpty(parameters.get(name)))
                    throw ErrorMessages.missingValue("The input '{0}' must be specified.", name);
        String url = parameters.get("url");
        Object connection = request.getAttribute("connection");
        // The domain check runs only when a url is given and the connection attribute is a
        // SharePointContext, and validateDomain still lets relative URLs pass.
        if (!StringUtils.isNullOrEmpty(url) && connection instanceof SharePointContext)
            validateDomain(((SharePointContext) connection).getUrl(), url, "URL");
    }
}
