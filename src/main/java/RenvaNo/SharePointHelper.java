/*
 * Static helpers that turn request inputs into settings on a SharePoint SOAP client, declare the
 * inputs operations accept, and support errors, remote file locations, list templates and query
 * filters. configureConnection is the usual entry point. It attaches the request to the client,
 * then applyConnectionSettings reads siteurl, timeout, credentials, authscheme, edition, cookies
 * and internalconfig back from that request, so the request must be attached first. Several alias
 * methods forward either to configureConnection or to the empty afterConnect. Error paths log
 * through logError before throwPlatformError converts the failure. The list-template table is a
 * static Hashtable built on first use and reused afterwards.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * {CM}PRIVATE_START{CM} Private helper methods for SharePoint commands {CM}PRIVATE_END{CM}
 */
public class SharePointHelper {
    public static String prefix = "sps";
    public static String opsPrefix = "spsops";

    /**
     * Markup fragments that declare the inputs an operation accepts; several name attributes, such
     * as library, siteurl and authscheme, are the input names this class reads from
     * RequestContext.
     */
    public static String libraryInput = "<input name=library      desc='The name of the library on the SharePoint server.' required=true source='sharepoint_library' />";
    public static String listInput = "<input name=list             desc='The name of the list on the SharePoint server.' required=true source='sharepoint_list' />";
    public static String listIdInput = "<input name=list      desc='The name or ID of the list on the SharePoint server.' required=true source='sharepoint_list' />";
    /**
     * Pattern toIsoDate writes with: year through seconds, a literal T between date and time, and
     * a numeric zone offset.
     */
    public static String isoDateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static String amPmDateFormat = "M/d/yyyy h:mm:ss aaa";

    public static String itemTitleColumn = "_item_title_";

    // Column name we use for SharePoint item description.
    public static String itemDescColumn = "_item_desc_";

    /**
     * Name of the request input whose value applyConnectionSettings appends to siteurl when the
     * client needs a site URL.
     */
    public static String subsiteSuffix = "_subsite";

    public static String loggingInputs = "<input name=logfile      desc='Specifies a file where the request and response XML is logged.'/>" +
            "<input name=verbosity    desc='An integer describing the level of logging detail to use.'/>";

    public static String connectionInputs = "<input name=siteurl         desc='The URL to use for connecting to the SharePoint server.' required=true source='sharepoint_url' />" +
            "<input name=stsurl         desc='The STS URL to use for connecting to the SharePoint server.' source='sharepoint_stsurl' />" +
            "<input name=ssodomain      desc='Office 365 domain for OneLogin'/>" +
            "<input name=user           desc='The user to use for authenticating to the SharePoint server.' required=false source='sharepoint_user' />" +
            "<input name=password       desc='The password to use for authenticating to the SharePoint server.' required=false source='sharepoint_password' />";

    /**
     * Built from connectionInputs and loggingInputs, so those fields must stay declared above;
     * Java rejects a forward reference to a static field in an initializer.
     */
    public static String allConnectionInputs = connectionInputs +
            "<input name=edition        desc='The edition of sharepoint being used. Enter either SharePoint Online or SharePoint OnPremise.' />" +
            "<input name=cookies        desc='The cookies to use for authenticating to the online SharePoint server.' />" +
            "<input name=authscheme\t\t  desc='The scheme to use when authenticating to the SharePoint server.' values='BASIC,DIGEST,FORMS,NONE,NTLM,NEGOTIATE,PROPRIETARY' default='NTLM' />" +
            "<input name=kerberosspn    desc='The Service Principal Name for the Kerberos Domain Controller.' />" +
            "<input name=usesso         desc='Whether or not to use Single Sign-On to authenticate to SharePoint.' />" +
            "<input name='kerberoskdc'       desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/>" +
            "<input name='kerberosrealm'     desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>" +
            "<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />" +
            "<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />" +
            "<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />" +
            "<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />" +
            "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +
            "<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />" +
            "<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
            "<input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />" +
            "<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />" +
            "<input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />" +
            "<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' def='BASIC' />" +
            "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
            "<input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" +
            loggingInputs;

    /**
     * Canonical column type names; mapColumnType returns the entry stored here, not the caller's
     * spelling.
     */
    public static final String[] columnTypes = new String[] {
            "Integer", "Text", "Note", "DateTime", "Counter", "Choice", "Lookup",
            "Boolean", "Number", "Currency", "URL", "Computed", "Threading", "Guid", "MultiChoice",
            "GridChoice", "Calculated", "File", "Attachments", "User", "Recurrence",
            "CrossProjectLink", "ModStat", "Error", "ContentTypeId", "PageSeparator",
            "ThreadIndex", "WorkflowStatus", "AllDayEvent", "WorkflowEventType", "Geolocation",
            "OutcomeChoice"
    };

    /**
     * Null until getListTemplateIds first fills it; the same table is returned from then on.
     */
    private static Hashtable<String, String> listTemplateIds = null;

    public static void configureConnection(RequestContext request, SharePointSoapClient connection) throws ServiceException {
        // Only set when absent, so an already attached context is kept; applyConnectionSettings
        // reads the request back from the connection, so this has to run before it.
        if (connection.getRequestContext() == null)
            connection.setRequestContext(request);

        // The pool key is applied only when the input is non-empty; otherwise the connection keeps
        // its existing key.
        if (!StringUtils.isNullOrEmpty(request.getInput("connectionpoolkey")))
            connection.setConnectionPoolKey(request.getInput("connectionpoolkey"));

        SharePointHelper.applyConnectionSettings(connection);

        // Type-specific properties come after the common settings. A list request asks for UTC
        // dates, while an ExecutionContext disables event synchronization. It also always gets an
        // explicit UseManagedSecurityAPI value, which is false unless the input reads as true.
        if (connection instanceof SharePointListRequest) {
            connection.addConfigProperty("DateInUtc=TRUE");
        } else if (connection instanceof ExecutionContext) {
            connection.addConfigProperty("SynchronizeEvents=false");

            boolean useManagedSecurityApi = StringUtils.toBoolean(request.getInput("UseManagedSecurityAPI"), false);
            if (useManagedSecurityApi)
            {
                connection.addConfigProperty("UseManagedSecurityAPI=true");
            }
            else
            {
                connection.addConfigProperty("UseManagedSecurityAPI=false");
            }
        }
    }

    /**
     * Configure a connection according to standard settings
     */
    public static void applyConnectionSettings(SharePointSoapClient connection) throws ServiceException {
        ConnectionSettings config = connection.getConnectionSettings();

        // A default URL fills the settings only when no URL is configured yet.
        if (StringUtils.isNullOrEmpty(config.getUrl()) && !StringUtils.isNullOrEmpty(connection.getDefaultUrl()))
            config.setUrl(connection.getDefaultUrl());

        connection.setConnectionSettings(config);

        RequestContext request = connection.getRequestContext();
        // Throws before any credentials or schemes are set when siteurl is missing or empty, so
        // later reads of siteurl in this method see a value.
        SharePointHelper.requireNonEmptyInput("siteurl", request);

        // For example, siteurl ending in /sites/a with _subsite "team" gives /sites/a/team;
        // without _subsite the site URL is siteurl unchanged.
        if (connection.needsSiteUrl())
            connection.setSiteUrl(SharePointHelper.appendPath(request.getInput("siteurl"), request.getInput(subsiteSuffix)));

        // A missing or empty timeout becomes "60" before numeric conversion.
        connection.setTimeout((int)Converter.toNumber(SharePointHelper.getInputOrDefault("timeout", request, "60")));

        connection.setUser(request.getInput("user"));
        connection.setPassword(request.getInput("password"));

        // SSODomain is passed on only when given; the online SSO switch further down is controlled
        // separately by usesso.
        String ssoDomain = request.getInput("ssodomain");
        if (!StringUtils.isNullOrEmpty(ssoDomain)) {
            connection.addConfigProperty("SSODomain=" + ssoDomain);
        }

        // A missing authscheme means "none", and matching uses the lowercased value. Each
        // recognized name becomes its fixed numeric code; a name outside this chain sets no
        // scheme. forms only adds FormBasedAuth and leaves the scheme as it was.
        String authScheme = !StringUtils.isNullOrEmpty(request.getInput("authscheme")) ?
                request.getInput("authscheme").toLowerCase() : "none";
        if (authScheme.equals("basic")) {
            connection.setAuthScheme(0);
        } else if (authScheme.equals("digest")) {
            connection.setAuthScheme(1);
        } else if (authScheme.equals("proprietary")) {
            connection.setAuthScheme(2);
        } else if (authScheme.equals("none")) {
            connection.setAuthScheme(3);
        } else if (authScheme.equals("ntlm")) {
            connection.setAuthScheme(4);
            connection.addConfigProperty("PreAuthenticate=True");
            connection.addConfigProperty("RetryErrorCodes=415");
        } else if (authScheme.equals("negotiate")) {
            connection.setAuthScheme(5);
            connection.addConfigProperty("AllowNTLMFallback=True");
            connection.addConfigProperty("PreAuthenticate=True");
            connection.addConfigProperty("RetryErrorCodes=415");
            connection.addConfigProperty("AutoSetKerberosProps=true");

            String kerberosRealm = request.getInput("kerberosrealm");
            if (!StringUtils.isNullOrEmpty(kerberosRealm)) {
                connection.addConfigProperty("KerberosRealm=" + kerberosRealm);
            }
            String kerberosKdc = request.getInput("kerberoskdc");
            if (!StringUtils.isNullOrEmpty(kerberosKdc)) {
                connection.addConfigProperty("KerberosKDC=" + kerberosKdc);
            }
        } else if (authScheme.equals("forms")) {
            connection.addConfigProperty("FormBasedAuth=True");
        }

        // edition is read once here and used twice below: for the online switch and, together with
        // usesso, to choose the cookie property.
        String edition = request.getInput("edition");
        boolean usesSso = StringUtils.toBoolean(request.getInput("usesso"), false);

        // edition is compared case-sensitively here, so only the exact lowercase spellings switch
        // to scheme 7. That replaces whatever authscheme chose above, and the SSO and redirect
        // properties are added only in this online case.
        if (!StringUtils.isNullOrEmpty(edition) && (edition.equals("sharepointonline") || edition.equals("online"))) {
            if (usesSso) {
                connection.addConfigProperty("SPOnlineSSO=true");
                connection.addConfigProperty("FollowRedirects=1");
            }
            connection.setAuthScheme(7);
        }

        String cookies = request.getInput("cookies");
        if (!StringUtils.isNullOrEmpty(cookies)) {
            // A cookies value of "*" is replaced by stripSiteUrl's result for siteurl.
            if (cookies.equals("*")) {
                cookies = SharePointHelper.stripSiteUrl(request.getInput("siteurl"));
            }

            // Cookies go to httpcookies only for the on-premise edition, matched
            // case-insensitively, combined with usesso. Every other combination, including no
            // edition at all, sends them as SPOnlineSecurityCookies.
            if (StringUtils.equalsIgnoreCase(edition, "sharepointonpremise") && usesSso) {
                connection.addConfigProperty("httpcookies=" + cookies);
            } else {
                connection.addConfigProperty("SPOnlineSecurityCookies=" + cookies);
            }
        }

        // Each internalconfig value is added verbatim as a config property, after all the
        // properties above.
        if (request.getInputCount("internalconfig") > 0) {
            int count = request.getInputCount("internalconfig");
            for (int i = 0; i < count; i++)
                connection.addConfigProperty(request.getInputAt("internalconfig", i));
        }
    }

    /**
     * Handle after connect
     */
    public static void afterConnect(RequestContext request, SharePointSoapClient connection) throws ServiceException {
    }

    // the names the operations use for configureConnection, afterConnect and handleError
    public static void configureClient(RequestContext request, SharePointSoapClient connection) throws ServiceException {
        configureConnection(request, connection);
    }

    public static void configureRequest(RequestContext request, SharePointSoapClient connection) throws ServiceException {
        configureConnection(request, connection);
    }

    public static void prepare(RequestContext request, SharePointSoapClient connection) throws ServiceException {
        configureConnection(request, connection);
    }

    public static void initialize(RequestContext request, SharePointSoapClient connection) throws ServiceException {
        configureConnection(request, connection);
    }

    public static void complete(RequestContext request, SharePointSoapClient connection) throws ServiceException {
        // afterConnect has an empty body, so complete, finishRequest and run currently have no
        // effect.
        afterConnect(request, connection);
    }

    // the items of a write: a batch's (ListItemBatchWriter.writeBatches: itemcount, item i's values at index i), else one
    public static int itemCount(RequestContext request) throws ServiceException {
        // Always at least 1: an itemcount that parses to zero or below, or falls back to the
        // default 0, gives 1, while "5" gives 5.
        return Math.max(1, StringUtils.parseInt(request.getInput("itemcount"), 0));
    }

    public static void finishRequest(RequestContext request, SharePointSoapClient connection) throws ServiceException {
        afterConnect(request, connection);
    }

    public static void run(RequestContext request, SharePointSoapClient connection) throws ServiceException {
        afterConnect(request, connection);
    }

    public static void handleRequestError(RequestContext ctx, SharePointSoapClient connection, Exception ex) throws ServiceException {
        handleError(ctx, connection, ex);
    }

    public static void reportError(RequestContext ctx, SharePointSoapClient connection, Exception ex) throws ServiceException {
        // handleError logs first and throwPlatformError converts afterwards. throwPlatformError
        // returns without throwing for an empty trace or one of its ignored codes, so this method
        // can also return normally.
        handleError(ctx, connection, ex);
        throwPlatformError(ctx, ex);
    }

    public static void translateError(RequestContext ctx, SharePointSoapClient connection, Exception ex) throws ServiceException {
        handleError(ctx, connection, ex);
    }

    /**
     * Same conversion as the four-argument overload, but without logging or the afterConnect step.
     */
    public static void reportError(RequestContext ctx, Exception ex) throws ServiceException {
        throwPlatformError(ctx, ex);
    }

    public static List<String> getColumnValues(AbstractQueryTask task, String columnName) {
        return getFieldValues(task, columnName);
    }

    public static void logError(RequestContext ctx, Exception ex)
    {
        // Writes only when a logfile input is given, using the connection stored under the
        // request's connection attribute, at level 3 with the full stack trace. Any failure here,
        // such as a missing attribute, is swallowed so logging never replaces the error being
        // handled.
        try
        {
            if (!StringUtils.isNullOrEmpty(ctx.getInput("logfile")))
            {
                String connID = ctx.getInput("ConnectionId");
                ClientConnection cc = (ClientConnection) ctx.getAttribute("connection");
                cc.getLogger().log(3,
                        Messages.logMessage.format(connID),
                        "\r\nError returned:" + StringUtils.getStackTraceString(ex));
            }
        }
        catch (Exception e)
        {
            // Swallow any exception log message here..
        }
    }

    /**
     * Handle after failed connect
     */
    public static void handleError(RequestContext ctx, SharePointSoapClient connection, Exception ex)
            throws ServiceException
    {
        // afterConnect is empty, so in practice only the logging step has an effect.
        SharePointHelper.afterConnect(ctx, connection);
        SharePointHelper.logError(ctx, ex);
    }

    /**
     * Converts a UI date value to ISO standard format.
     */
    public static String toIsoDate(String input) throws ServiceException {
        // The parsed date is always written in isoDateFormat, whatever form the input took.
        return DateUtils.parseDate(input, false, true).toCalendar().format(SharePointHelper.isoDateFormat);
    }

    private static Hashtable<String, String> getListTemplateIds() {
        // Filled on the first call. Each ID value appears once, so the reverse lookup in
        // getListTemplateName finds at most one name.
        if (SharePointHelper.listTemplateIds == null) {
            listTemplateIds = new Hashtable<String, String>();
            listTemplateIds.put("GenericList", "100");
            listTemplateIds.put("DocumentLibrary", "101");
            listTemplateIds.put("Survey", "102");
            listTemplateIds.put("Links", "103");
            listTemplateIds.put("Announcements", "104");
            listTemplateIds.put("Contacts", "105");
            listTemplateIds.put("Events", "106");
            listTemplateIds.put("Tasks", "107");
            listTemplateIds.put("DiscussionBoard", "108");
            listTemplateIds.put("PictureLibrary", "109");
            listTemplateIds.put("DataSources", "110");
            listTemplateIds.put("WebTemplateCatalog", "111");
            listTemplateIds.put("UserInformation", "112");
            listTemplateIds.put("WebPartCatalog", "113");
            listTemplateIds.put("ListTemplateCatalog", "114");
            listTemplateIds.put("XMLForm", "115");
            listTemplateIds.put("MasterPageCatalog", "116");
            listTemplateIds.put("NoCodeWorkflows", "117");
            listTemplateIds.put("WorkflowProcess", "118");
            listTemplateIds.put("WebPageLibrary", "119");
            listTemplateIds.put("CustomGrid", "120");
            listTemplateIds.put("DataConnectionLibrary", "130");
            listTemplateIds.put("WorkflowHistory", "140");
            listTemplateIds.put("GanttTasks", "150");
            listTemplateIds.put("Meetings", "200");
            listTemplateIds.put("Agenda", "201");
            listTemplateIds.put("MeetingUser", "202");
            listTemplateIds.put("Decision", "204");
            listTemplateIds.put("MeetingObjective", "207");
            listTemplateIds.put("TextBox", "210");
            listTemplateIds.put("ThingsToBring", "211");
            listTemplateIds.put("HomePageLibrary", "212");
            listTemplateIds.put("Posts", "301");
            listTemplateIds.put("Comments", "302");
            listTemplateIds.put("Categories", "303");
            listTemplateIds.put("ExternalList", "600");
            listTemplateIds.put("IssueTracking", "1100");
            listTemplateIds.put("AdminTasks", "1200");
        }
        return listTemplateIds;
    }

    /**
     * Given a list template name, return its ID
     */
    public static String getListTemplateId(String name) {
        Hashtable ids = getListTemplateIds();

        // Keys match case-sensitively: "Tasks" gives "107", while "tasks" gives null.
        if (ids.containsKey(name))
            return (String)ids.get(name);

        return null;
    }

    /**
     * Given a list ID, return its name
     */
    public static String getListTemplateName(String id) {
        // Null or empty input is returned as given instead of being looked up.
        if (StringUtils.isNullOrEmpty(id))
            return id;

        Hashtable ids = getListTemplateIds();

        // Reverse lookup by scanning every entry, with IDs compared case-insensitively; "101"
        // gives "DocumentLibrary", and an unknown ID gives null.
        Enumeration enumeration = ids.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String)enumeration.nextElement();
            if (StringUtils.equalsIgnoreCase((String)ids.get(key), id))
                return key;
        }

        return null;
    }

    // configures a SharePointFileClient for the document the inputs name (siteURL, library, remotefile): its site and library; the document's location
    public static RemoteFileLocation openDocument(RequestContext context, SharePointFileClient client) throws ServiceException {
        configureConnection(context, client);
        // library and remotefile default to empty strings, so parseFileLocation never receives
        // null for them.
        String siteURL = context.getInput("siteURL"), library = getInputOrDefault("library", context, ""), filePath = getInputOrDefault("remotefile", context, "");
        // Only absolute http or https remote files are checked against the site and library;
        // relative paths skip that check. The client then gets the parsed site URL and library,
        // which can differ from the inputs when the library input holds a path.
        if (filePath.toLowerCase().startsWith("http://") || filePath.toLowerCase().startsWith("https://"))
            validateRemoteFile(siteURL, library, filePath);
        RemoteFileLocation location = parseFileLocation(siteURL, library, filePath);
        client.setSiteUrl(location.siteUrl);
        client.setLibrary(location.library);
        return location;
    }

    public static RemoteFileLocation parseFileLocation(String baseUrl, String library, String remoteFile) throws ServiceException {
        RemoteFileLocation location = new RemoteFileLocation(baseUrl, library, remoteFile);

        // With no remote file, the inputs are kept exactly as given.
        if (StringUtils.isNullOrEmpty(remoteFile))
            return location.complete();

        if (remoteFile.toLowerCase().startsWith("http://") || remoteFile.toLowerCase().startsWith("https://")) {
            // Fully qualified URL - must split based on library.

            // Replace + with %2b so it is not decoded
            String decodedFile = StringUtils.urlDecode(StringUtils.replace(remoteFile, "+", "%2B"));

            String normal = decodedFile.toUpperCase();
            location = new RemoteFileLocation();

            // The library is searched case-insensitively and the first occurrence is used.
            // indexOfLib points just past the slash that follows it, so a URL ending right after
            // "library/" gives an empty file path. A URL ending at the library name itself fails
            // the bound check.
            int indexOfLib = normal.indexOf(library.toUpperCase()) + library.length() + 1;

            if (normal.indexOf(library.toUpperCase()) >= 0 && indexOfLib <= decodedFile.length()) {
                // For example, ".../sites/a/Docs/f/x.txt" with library "docs" gives filePath
                // "f/x.txt" and baseUrl ".../sites/a/"; library keeps the caller's spelling.
                location.filePath = decodedFile.substring(indexOfLib);

                indexOfLib = normal.indexOf(library.toUpperCase());
                location.baseUrl = decodedFile.substring(0, indexOfLib);
                location.library = library;
            } else {
                // No file path follows the library in the URL.
                throw OperationErrorFactory.createError("Did not find a relative file path after the specified library: '{0}' in '{1}'.", library, remoteFile);
            }
        } else if (library.contains("/")) {
            // A library holding a path moves its leading segments onto the base URL. Base
            // ".../sites/a" with library "sub/Docs" gives base ".../sites/a/sub/" and library
            // "Docs"; the remote file stays as given.
            String[] components = StringUtils.split(library, "/");
            if (components != null && components.length > 0) {
                int len = components.length;

                location = new RemoteFileLocation();
                location.baseUrl = baseUrl;

                // Ensure base URL is terminated with a slash
                if (!location.baseUrl.endsWith("/")) {
                    location.baseUrl = location.baseUrl + "/";
                }

                for (int i = 0; i < len - 1; i++) {
                    location.baseUrl = location.baseUrl + components[i] + "/";
                }

                location.library = components[len - 1];
                location.filePath = remoteFile;
            }
        }

        // Every successful path returns through complete(), including a plain library name with a
        // relative file.
        return location.complete();
    }

    /**
     * Processes the input value and converts it into a suitable format for the
     * web service.
     */
    public static String convertValue(String value, String expectedTypeCode) throws ServiceException {
        // Null or empty input becomes "" and anything else is trimmed. A missing type code falls
        // back to 12, which takes neither conversion below.
        String newValue = !StringUtils.isNullOrEmpty(value) ? StringUtils.trim(value) : "";

        int expectedType = StringUtils.parseTypeCode(expectedTypeCode, 12);

        // If the value is for a Date field, it needs to be in a specific format.
        if (expectedType == 93 && !StringUtils.isNullOrEmpty(newValue)) {
            // An empty value skips date conversion and stays "". Type 16 always produces "1" or
            // "0", so any value toBoolean does not read as true becomes "0".
            newValue = SharePointHelper.toIsoDate(newValue);
        } else if (expectedType == 16) {
            newValue = StringUtils.toBoolean(newValue, false) ? "1" : "0";
        }

        return newValue;
    }

    public static void throwPlatformError(RequestContext request, Exception error) throws ServiceException {
        // Codes are searched in the normalized stack-trace text. An empty text, or one containing
        // any of the four listed codes, returns without throwing.
        String message = StringUtils.normalize(StringUtils.getStackTraceString(error));
        if (StringUtils.isNullOrEmpty(message) || message.contains("0x82000006") || message.contains("0x80070002")
                || message.contains("0x80131600") || message.contains("0x82000005")) {
            return;
        }

        // PlatformErrors lists codes to report as themselves. The first listed code found in the
        // text wins, in list order, and later codes are not checked.
        String errors = StringUtils.normalize(request.getInput("PlatformErrors"));
        String[] codes = null;

        if (!StringUtils.isNullOrEmpty(errors)) {
            codes = StringUtils.splitList(errors, true);
        }

        //throw appropriate error exception.
        ServiceException err = null;
        if (codes != null) {
            for (String code : codes) {
                if (message.contains(code)) {
                    err = ExceptionConverter.fromErrorInfo(new ErrorInfo(code), error);
                    break;
                }
            }
        }

        // With no listed match, the threshold case needs both the code and the phrase, each
        // compared case-insensitively; anything else becomes a generic conversion of the original
        // exception.
        if (err == null) {
            // Too many lookup columns in the query: give a more meaningful message than the hex code
            if (StringUtils.containsIgnoreCase(message, "0x80070093", true) && StringUtils.containsIgnoreCase(message, "lookup column threshold", true))
            {
                // Create the error with a more descriptive message
                err = ExceptionConverter.withMessage(error, OperationErrorFactory
                        .builder("The query uses more than the allowed 12 lookup columns. Reduce lookup fields or specify only the needed columns in the projection.")
                        .build());
            }
            else
            {
                err = ExceptionConverter.fromException(error);
            }
        }

        // Reached on every path past the early return, so the method throws whenever the text is
        // non-empty and carries none of the ignored codes.
        throw err;
    }

    /**
     * {CM}PRIVATE_START{CM} Yields an empty string for any site URL. {CM}PRIVATE_END{CM}
     */
    private static String stripSiteUrl(String siteUrl) {
        if (StringUtils.isNullOrEmpty(siteUrl)) {
            return "";
        }

        return "";
    }

    /**
     * Append a path suffix to a base path, watching out for extra slashes.
     */
    private static String appendPath(String path, String suffix) {
        // A slash is added only when the path lacks a trailing one, so "a/b" and "a/b/" with
        // suffix "c" both give "a/b/c"; an empty suffix leaves the path unchanged.
        if (!StringUtils.isNullOrEmpty(suffix))
            path = path + (path.endsWith("/") ? suffix : ("/" + suffix));

        return path;
    }

    /**
     * Map a known type to its SharePoint column type name
     */
    public static String mapColumnType(String type) throws ServiceException {
        // Aliases are checked first; any other name must be found in columnTypes. The result is
        // therefore always a listed name or one of the three alias targets, and an unknown type
        // throws.
        if (StringUtils.equalsIgnoreCase("string", type) || StringUtils.equalsIgnoreCase("varchar", type)) {
            return "Text";
        } else if (StringUtils.equalsIgnoreCase("decimal", type) || StringUtils.equalsIgnoreCase("double", type) || StringUtils.equalsIgnoreCase("float", type)) {
            return "Number";
        } else if (StringUtils.equalsIgnoreCase("int", type)) {
            return "Integer";
        } else {
            int index = StringUtils.indexOf(columnTypes, type);

            if (index < 0) {
                throw OperationErrorFactory.unknownTypeError(OperationErrorFactory.UNKNOWN_TYPE);
            }

            return columnTypes[index];
        }
    }

    /**
     * Require that a specific input exists and is not empty.
     */
    public static void requireNonEmptyInput(String name, RequestContext request) throws ServiceException {
        if (StringUtils.isNullOrEmpty(request.getInput(name))) {
            throw OperationErrorFactory.missingInput("The input '{0}' must be specified.", name);
        }
    }

    /**
     * Require that a specific input is given at least once.
     */
    public static void requireNonZeroInput(String name, RequestContext request) throws ServiceException {
        // Unlike requireNonEmptyInput, this only counts occurrences, so an input given once with
        // an empty value passes.
        if (request.getInputCount(name) == 0) {
            throw OperationErrorFactory.missingInput("The input '{0}' must be specified.", name);
        }
    }

    /**
     * Gets input value or returns passed default value.
     */
    public static String getInputOrDefault(String inputName, RequestContext request, String defaultValue) throws ServiceException {
        String value = request.getInput(inputName);
        // An empty value counts as missing, so an input set to "" still gets the default.
        if (StringUtils.isNullOrEmpty(value)) {
            value = defaultValue;
        }

        return value;
    }

    public static void validateRemoteFile(String url, String library, String remoteFile) throws ServiceException {
        // The remote file is decoded the same way parseFileLocation decodes it. It must then begin
        // with the server root of the site URL and contain the library name somewhere, not
        // necessarily as its own path segment. Either failure throws before any parsing.
        String serverRoot = StringUtils.getServerRoot(url, true);
        // Replace + with %2b so it is not decoded
        String decodedRemote = StringUtils.urlDecode(StringUtils.replace(remoteFile, "+", "%2B"));

        if (!StringUtils.startsWith(decodedRemote, serverRoot, true)) {
            throw OperationErrorFactory.createError("The 'RemoteFile' input doesn't start with the value of 'URL' connection property '{0}'.", serverRoot);
        }

        if (!StringUtils.containsIgnoreCase(decodedRemote, library, true)) {
            throw OperationErrorFactory.createError("The input '{0}' must be consistent with the input '{1}'.", "Library", "RemoteFile");
        }
    }

    /**
     * Looks up the internal name of a column in the schema of the given library.
     */
    public static String getInternalColumnName(RequestContext context, String library, String columnId) throws ServiceException {
        // The schema comes from the request's connection attribute. The column's
        // internalColumnName property is passed through stripPrefix with the column id before it
        // is returned.
        SchemaContext schema = ColumnUtils.lookupSchema((SharePointContext) context.getAttribute("connection"), library);
        TableColumn column = ColumnUtils.lookupColumn(library, columnId, schema);
        String attrValue = column.getProperty("other:internalColumnName");

        return StringUtils.stripPrefix(attrValue, columnId);
    }

    /**
     * Generates a list of field names used by the given task for a table.
     */
    public static List<String> getFieldValues(AbstractQueryTask task, String tableName) {
        List<String> fieldValues = new ArrayList<String>();

        // A single value from getColumnValue takes priority. IN lists are collected only when it
        // is empty, so the result holds one value, the IN values, or nothing.
        String columnName = ColumnUtils.getColumnValue((Expression) task, tableName);
        if (!StringUtils.isNullOrEmpty(columnName)) {
            fieldValues.add(columnName);
        } else {
            collectInValues((Expression) task, fieldValues, tableName);
        }

        return fieldValues;
    }

    // the values of "column IN (...)" among the AND-ed parts of a WHERE clause
    private static void collectInValues(Expression where, List<String> values, String column) {
        // Only AND nodes are descended, so an IN inside any other kind of node is ignored. For
        // example, "Title IN ('a','b') AND x = 1" for column title yields a and b.
        if (where instanceof BetweenExpression && ((BetweenExpression) where).getOperator() == LogicalOperator.And) {
            collectInValues(((BetweenExpression) where).getLeft(), values, column);
            collectInValues(((BetweenExpression) where).getRight(), values, column);
        } else if (where instanceof ComparisonPredicate && ((ComparisonPredicate) where).getOperator() == FilterOperator.IN
                && ((ComparisonPredicate) where).getLeft() instanceof ColumnNode
                && StringUtils.equalsIgnoreCase(((ColumnNode) ((ComparisonPredicate) where).getLeft()).getColumnName(), column)
                && ((ComparisonPredicate) where).getRight() instanceof ConcatExpression) {
            // Operands that are null or not evaluable are skipped; each remaining one is evaluated
            // and formatted as a string.
            for (Expression v : ((ConcatExpression) ((ComparisonPredicate) where).getRight()).getOperands())
                if (v != null && v.isEvaluable())
                    values.add(v.evaluate().format(null));
        }
    }

    /**
     * Retrieves the site name or team name from the passed site url.
     */
    public static String getSiteNameFromUrl(String siteUrl) {
        String keyword[] = {"/sites/", "/teams/"};

        if (StringUtils.isNullOrEmpty(siteUrl)) {
            return null;
        }

        // The server root is removed from the canonical URL, and the remainder must start with
        // /sites/ or /teams/. Element 1 of the split remainder is returned; an empty URL, any
        // other path form, or fewer than two parts gives null.
        String site = UrlUtils.canonicalize(siteUrl);
        String serverRoot = StringUtils.getServerRoot(site, true);
        site = StringUtils.replace(site, serverRoot, "");

        for (String token : keyword) {
            if (StringUtils.startsWith(site, token, true)) {
                String parts[] = StringUtils.splitParts(site, true, "/");
                if (parts.length >= 2) {
                    return parts[1];
                }
            }
        }

        return null;
    }
}
