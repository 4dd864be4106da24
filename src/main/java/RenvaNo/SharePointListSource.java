package RenvaNo;

import java.util.List;

public class SharePointListSource extends SharepointListReader implements ResultCallback, Describable {

    private String siteUrl;

    @Override
    public void initialize(RequestContext requestContext) throws ServiceException {
        super.prepare(requestContext);

        SharepointAuth.configure(config, requestContext, requestState);

        SqlStatement stmt = (SqlStatement) requestContext.getParameter("query");
        this.navigations = new ExpressionTreeResolver();
        ((ExpressionTreeResolver)this.navigations).add(
            ConnectionParser.parse(
                this.config,
                null,
                null,
                "AllLists",
                true,
                true));

        this.siteUrl = ConnectionParser.parse((Expression) stmt.getSource().getWhereClause(), "SiteURL");
        this.siteUrl = SharepointAuth.resolveSiteUrl(siteUrl, this.config.get("Url"), "AllLists");
        try {
            this.connect(requestContext);
        } catch (ServiceException ex) {
            // A 403 status is tolerated; any other error is rethrown.
            String code = ExceptionConverter.getHttpStatus(ex);
            if (StringUtils.equals(code, "403")) {
                return;
            } else {
                throw ex;
            }
        }
    }

    @Override
    public String getTableHref() throws ServiceException {
        String href = ConnectionParser.parse(this.source, "AllLists", true).get("other:TableHref");
        return StringUtils.replace(href, "{SiteURL}", this.siteUrl);
    }

    /**
     * Doesn't change the url
     */
    @Override
    protected String transformUrl(String url, List<ColumnInfo> filters, boolean hasSqlServerFilters, boolean hasIncompleteFolderQuery) {
        return url;
    }
}
