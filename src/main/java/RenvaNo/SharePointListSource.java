/*
 * Reads the AllLists table of a SharePoint site. open sets up authentication and a query builder,
 * takes the SiteURL value from the query's WHERE clause, checks it against the configured Url,
 * then fetches. getRequestUrl fills that site URL into the table's href template, and formatFrom
 * leaves the URL as it is.
 */
package RenvaNo;

import java.util.List;

public class SharePointListSource extends SharepointListReader implements ResultCallback, Describable {

    private String siteUrl;

    @Override
    public void open(RequestContext requestContext) throws ServiceException {
        super.initialize(requestContext);

        SharepointAuth.configure(config, requestContext, requestOptions);

        QueryCommand stmt = (QueryCommand) requestContext.getAttribute("query");
        this.queryBuilder = new SharePointQueryBuilder();
        ((SharePointQueryBuilder)this.queryBuilder).setList(
            ColumnUtils.getTable(
                this.config,
                null,
                null,
                "AllLists",
                true,
                true));

        // Set only here in open; getRequestUrl reads it, so it stays null until open has run.
        this.siteUrl = ColumnUtils.findFilterValue((Expression) stmt.getSelect().getWhereClause(), "SiteURL");
        this.siteUrl = SharepointAuth.validateSiteUrl(siteUrl, this.config.getString("Url"), "AllLists");
        try {
            this.fetch(requestContext);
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
    public String getRequestUrl() throws ServiceException {
        String href = ColumnUtils.findTable(super.catalog, "AllLists", true).getProperty("other:TableHref");
        // The {SiteURL} placeholder in the href is filled with the validated site URL.
        return StringUtils.replace(href, "{SiteURL}", this.siteUrl);
    }

    /**
     * Doesn't change the url
     */
    @Override
    protected String formatFrom(String url, List<ColumnDefinition> filters, boolean hasSqlServerFilters, boolean hasIncompleteFolderQuery) {
        return url;
    }
}
