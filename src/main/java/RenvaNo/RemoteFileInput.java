package RenvaNo;

/**
 * Remote file input: checks the inputs and builds the REST URL that returns the
 * content of a file in a SharePoint library.
 */
public class RemoteFileInput extends BaseTask {
    /** Array of field names that the user must specify. */
    public static final String[] REQUIRED_INPUTS = {
        "library", "remotefile"
    };

    /**
     * Performs any pre-processing on the inputs that is necessary before the call is executed.
     *
     * @exception ServiceException if the request cannot be prepared
     */
    @Override
    public void prepare() throws ServiceException {
        // Every required input is checked before any is used. The error names the first one that
        // is missing or empty.
        for (String input : REQUIRED_INPUTS) {
            String value = this.inputs.getString(input);
            if (StringUtils.isEmpty(value)) {
                throw ErrorMessages.inputError("The input '{0}' must be specified.", input);
            }
        }
        this.localFile = this.inputs.getString("file");
        String url = this.inputs.getString("url");
        String fileName = this.inputs.getString("remotefile");
        SharepointAuth.validateDomain(url, fileName, "RemoteFile");
        String library = this.inputs.getString("library");
        // A remote file given as a URL keeps the library name as typed. Otherwise the library is
        // resolved to its entity type name through the connection.
        boolean isHttp = SharepointAuth.isHttpUrl(fileName, false);
        String siteSchema = isHttp ? library : resolveEntityType(library);
        this.requestUrl = buildFileUrl(url, siteSchema, fileName);
    }

    /**
     * Builds the URL for a file in a SharePoint Site.
     * The URL refers to a file stored in a SharePoint library.
     *
     * @param url the URL for the data source.
     * @param siteSchema the library on the Site.
     * @param fileName the remote file path or absolute URL.
     * @return the constructed URL
     * @exception ServiceException on failure to construct the input
     */
    public static String buildFileUrl(String url, String siteSchema, String fileName) throws ServiceException {
        String res = normalizeUrl(url);
        String encodedPath;
        if (StringUtils.startsWith(fileName, "http://", true)
                || StringUtils.startsWith(fileName, "https://", true)) {
            // A plus sign is turned into %2B before URL decoding, so decoding does not turn a
            // literal '+' into a space.
            String fileLowerCase = StringUtils.urlDecode(
                StringUtils.replace(fileName, "+", "%2B"));
            String resLowerCase = StringUtils.baseUrl(res, true);
            // Both checks are case-insensitive. The file URL must start with the base of the
            // connection URL and contain the library name.
            if (!StringUtils.startsWith(fileLowerCase, resLowerCase, true)) {
                throw ErrorMessages.requestError("The 'RemoteFile' input doesn't start"
                    + " with the value of 'URL' connection property '{0}'.",
                    resLowerCase);
            }
            if (!StringUtils.containsText(fileLowerCase, siteSchema, true)) {
                throw ErrorMessages.requestError("The input '{0}' must be consistent"
                    + " with the input '{1}'.", "Library", "RemoteFile");
            }
            String serverPath = StringUtils.replace(fileLowerCase,
                StringUtils.baseUrl(fileLowerCase, true), "");
            encodedPath = serverPath;
            res = fileLowerCase.substring(
                fileLowerCase.toLowerCase().indexOf(resLowerCase.toLowerCase()),
                fileLowerCase.toLowerCase().indexOf(siteSchema.toLowerCase()) - 1);
        } else {
            String rootRelativePath = "";
            int startIndex = res.indexOf("/", 8);
            if (startIndex > -1) {
                rootRelativePath = "/" + res.substring(startIndex + 1);
            }
            // Hosts ending in "-my.sharepoint.com" get the library and the file's first path
            // segment appended to res.
            if (res.toLowerCase().endsWith("-my.sharepoint.com")) {
                res += "/" + siteSchema + "/" + extractSiteName(fileName);
            }
            // Backslashes become slashes and a leading slash is ensured, so "docs\a.txt" becomes
            // "/docs/a.txt".
            String dest = StringUtils.replace(fileName, "\\", "/");
            if (!StringUtils.startsWith(dest, "/", false)) {
                dest = "/" + dest;
            }
            encodedPath = rootRelativePath + "/" + siteSchema + dest;
        }
        // Single quotes are doubled because the path goes inside the quoted @p1 literal. The
        // result is URL-encoded afterwards.
        String encodedPathForQuery = StringUtils.replace(encodedPath, "'", "''");
        String encodedPathForUri = StringUtils.urlEncode(encodedPathForQuery);
        return StringUtils.format(
            "{0}/_api/web/GetFileByServerRelativePath(decodedurl=@p1)/$value?@p1='{1}'",
                new String[] {res, encodedPathForUri});
    }

    /**
     * Extracts the site name from a server-relative path.
     *
     * @param relativePath server-relative path
     * @return the site name extracted from the server-relative path, or an empty string
     */
    private static String extractSiteName(String relativePath) {
        // The search starts at 1 so a leading slash is skipped. For example, "/site1/docs/a.txt"
        // gives "site1", and a path with no further slash gives "". The path must be non-empty;
        // prepare ensures that.
        int slashIndex = relativePath.indexOf('/', 1);
        int startIndex = (relativePath.charAt(0) == '/') ? 1 : 0;
        String siteName;
        if (slashIndex > -1) {
            siteName = relativePath.substring(startIndex, slashIndex);
        } else {
            siteName = "";
        }
        return siteName;
    }

    /**
     * Resolves a SharePoint library name to an entity type name.
     *
     * @param library user-provided library name
     * @return resolved entity type name, or the library name if none is found
     * @throws ServiceException if entity type resolution fails
     */
    private String resolveEntityType(String library) throws ServiceException {
        String siteSchema = library;
        ClientConnection cnc = (ClientConnection) this.inputs.getObject(
            "connection");
        ConnectionInfo connInfo;
        try {
            // Any failure to open the connection is rethrown as a ServiceException.
            connInfo = new ConnectionInfo(cnc.open(null, null, null));
        } catch (Exception e) {
            throw ExceptionConverter.toServiceException((Throwable) e);
        }
        // Lookups use the lower-cased library name. An unknown list or an empty entity type name
        // keeps the library as given.
        if (connInfo.hasList(library.toLowerCase())) {
            String entityName = connInfo.getListProperty(library.toLowerCase(), "other:entitytypename");
            if (!StringUtils.isEmpty(entityName)) {
                siteSchema = NameDecoder.decodeName(entityName);
            }
        }
        return siteSchema;
    }
}
