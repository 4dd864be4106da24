/*
 * Starts a copy or move job for site content through the CreateCopyJobs endpoint. execute stores
 * the request context, sets up the client against the site URL, reads folder URLs and options from
 * the context's property bag, posts them as a JSON body and parses job info from a 200 reply.
 * Depending on waitjobtofinish, it either reports the job id, queue URI and key at once, or runs a
 * status-check request and reports that request's error message. The query and report helpers read
 * the stored context, so they only work after execute has run.
 */
package RenvaNo;

public class CopyJobRequest extends SharepointRequest implements Describable {

    private String sourceUrl;
    private String destinationUrl;
    private boolean allowSchemaMismatch;
    private boolean allowSmallerVersionLimit;
    private boolean ignoreVersionHistory;
    /**
     * Fixed for the instance; the same class copies or moves depending on it, and it is sent as
     * IsMoveMode.
     */
    private final boolean isMoveMode;
    /**
     * Numeric code sent as NameConflictBehavior: 0 fail, 1 replace, 2 rename.
     */
    private int nameConflictBehavior;
    private boolean waitForCompletion;
    private RequestContext requestContext;

    public CopyJobRequest(boolean isMoveMode) {
        this.isMoveMode = isMoveMode;
    }

    @Override
    public void execute(RequestContext context) throws ServiceException {
        // Stored first because queryJobInfo and both reporting methods read the context from this
        // field.
        requestContext = context;

        // send runs before the body is set, preparing the shared client that the body and the POST
        // below use.
        send(context, StringUtils.format("{0}/_api/site/CreateCopyJobs",
                SharepointAuth.trimSlashes(context.getParameter("url"))));

        readParameters(context);

        client.setBody(buildRequestBody());

        String response = new SoapClient().execute(client, "POST");

        // Any status other than 200 leaves this method with no output.
        if (client.getStatusCode() == 200) {
            // When waiting, the parsed job info's text form goes to the status checker instead of
            // being reported.
            JobInfo jobInfo = JobInfo.parse(response, !waitForCompletion);
            if (!waitForCompletion) {
                reportJobInfo(jobInfo);
            } else {
                PropertyBag jobQuery = queryJobInfo(jobInfo.toString());
                String error = jobQuery.getString("ErrorMessage");
                reportResult(StringUtils.isEmpty(error), error);
            }
        }
    }

    private void readParameters(RequestContext context) throws ServiceException {
        PropertyBag params = context.getPropertyBag();

        sourceUrl = resolveFolderUrl(params.getString("url"), params.getString("SourceFolderUrl"), "SourceFolderUrl");
        destinationUrl = resolveFolderUrl(params.getString("url"), params.getString("DestinationFolderUrl"), "DestinationFolderUrl");

        // Options come from lowercase parameter names and are parsed with
        // StringUtils.parseBoolean.
        allowSchemaMismatch = StringUtils.parseBoolean(params.getString("allowschemamismatch"), true);
        allowSmallerVersionLimit = StringUtils.parseBoolean(params.getString("allowsmallerversionlimit"), true);
        ignoreVersionHistory = StringUtils.parseBoolean(params.getString("ignoreversionhistory"), true);
        nameConflictBehavior = parseConflictBehavior(params.getString("nameconflictbehavior"));
        waitForCompletion = StringUtils.parseBoolean(params.getString("waitjobtofinish"), true);
    }

    private String resolveFolderUrl(String base, String folder, String paramName)
            throws ServiceException {
        SharepointAuth.validateDomain(base, folder, paramName);
        // A folder already under the site URL is kept whole; anything else is appended as
        // relative. For example, site /sites/a with folder Docs gives /sites/a/Docs, and
        // /sites/a/Docs stays as it is; both then pass through normalizePath.
        if (StringUtils.startsWith(StringUtils.normalizeUrl(folder, false), StringUtils.normalizeUrl(base, false))) {
            return normalizePath(folder);
        }
        return normalizePath(base + "/" + folder);
    }

    private int parseConflictBehavior(String value) {
        // The key is normalized before matching, and any unrecognized value maps to 2, the same
        // code as rename.
        switch (StringUtils.normalizeKey(value)) {
            case "fail": return 0;
            case "replace": return 1;
            case "rename": return 2;
            default: return 2;
        }
    }

    private String buildRequestBody() throws ServiceException {
        JsonRequestBody body = new JsonRequestBody();

        // The source URL goes in as element 0 of exportObjectUris, and the options sit under
        // json/options.
        body.add("/json/exportObjectUris[0]", sourceUrl, ValueType.TEXT);
        body.add("/json/destinationUri", destinationUrl, ValueType.TEXT);

        String opts = "/json/options/";
        body.add(opts + "IgnoreVersionHistory", StringUtils.booleanToString(ignoreVersionHistory), ValueType.BOOL);
        body.add(opts + "IsMoveMode", StringUtils.booleanToString(isMoveMode), ValueType.BOOL);
        body.add(opts + "AllowSchemaMismatch", StringUtils.booleanToString(allowSchemaMismatch), ValueType.BOOL);
        body.add(opts + "AllowSmallerVersionLimitOnDestination", StringUtils.booleanToString(allowSmallerVersionLimit), ValueType.BOOL);
        // Booleans are sent as strings typed BOOL, and the conflict code as a string typed ENUM.
        body.add(opts + "NameConflictBehavior", StringUtils.intToString(nameConflictBehavior), ValueType.ENUM);

        return body.toString();
    }

    private PropertyBag queryJobInfo(String jobXml) throws ServiceException {
        // The nested status request gets its own property bag with this request's parameters
        // copied in. Index 0 takes the first returned bag, so at least one is expected.
        PropertyBag props = requestContext.newPropertyBag();
        StringUtils.copyProperties(requestContext.getPropertyBag(), props, false);
        return requestContext.executeRequest(new CopyJobStatusChecker(jobXml), props)[0];
    }

    private void reportJobInfo(JobInfo info) throws ServiceException {
        // A null job info is reported as a failure with a fixed message instead of job fields.
        if (info == null) {
            reportResult(false, "Job Info metadata could not be retrieved.");
            return;
        }
        requestContext.addOutput("Success", "true");
        requestContext.addOutput("JobId", info.getJobId());
        requestContext.addOutput("JobQueueUri", info.getJobQueueUri());
        requestContext.addOutput("EncryptionKey", info.getEncryptionKey());
        // Both reporting paths add their outputs and then call finish.
        requestContext.finish();
    }

    private void reportResult(boolean success, String errorMessage) throws ServiceException {
        requestContext.addOutput("Success", StringUtils.booleanToString(success));
        requestContext.addOutput("ErrorMessage", errorMessage);
        requestContext.finish();
    }

    @Override
    public String getContentType() {
        return "";
    }
}
