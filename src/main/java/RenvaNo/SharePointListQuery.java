/*
 * Reads items from a list view whose request URL is a template filled in from the query's WHERE
 * clause. open builds the configuration and query builder from the statement's table. It then
 * takes the site URL, an identifier column with its value, and an item count from WHERE filters,
 * and only then fetches; the identifier value is mandatory. getRequestUrl later puts the stored
 * site URL and the quoted identifier into the table's href template, so it depends on the fields
 * open sets.
 */
package RenvaNo;

import java.util.List;

public class SharePointListQuery extends SharepointListReader implements Describable {
    protected String listName;
    protected String siteUrl;
    protected String idValue;
    protected String idColumn;

    public SharePointListQuery() {
    }

    @Override
    public void open(RequestContext ctx) throws ServiceException {
        super.initialize(ctx);
        SharepointAuth.configure(this.config, ctx, this.requestOptions);
        // The statement comes from the context's "query" attribute; its SELECT table name selects
        // the list used for every later lookup.
        this.statement = (QueryCommand)ctx.getAttribute("query");
        this.listName = this.statement.getSelect().getTableName();
        ColumnDefinition[] cols = ColumnUtils.getColumns(ctx, this.listName);
        TableInfo table = ColumnUtils.getTable(this.config, null, null, this.listName, true, true);
        // The builder field has the base builder type, so the list and the site type are set
        // through casts to this concrete type.
        this.queryBuilder = new SharePointQueryBuilder();
        ((SharePointQueryBuilder)this.queryBuilder).setList(table);
        ((SharePointQueryBuilder)this.queryBuilder).setSiteType(this.config.getString("sharepointedition"));
        this.queryBuilder.setSchema(new SchemaContext(cols));
        boolean disableFilterLimit = this.config.getBoolean("DisableFilterLimit", false);
        super.hasLookups = SharepointAuth.hasLookupColumns(table);
        this.registerColumns(cols, super.lookupColumns, super.multiValueFields);
        this.requestOptions.set("maxselectlength", "-1");
        this.siteUrl = ColumnUtils.findFilterValue((Expression)this.statement.getSelect().getWhere(), "SiteURL");
        // The identifier column must be known first, because its value is looked up in the WHERE
        // clause under that name.
        this.idColumn = this.extractIdColumn(table.getProperty("other:TableHref"));
        this.idValue = ColumnUtils.findFilterValue((Expression)this.statement.getSelect().getWhere(), this.idColumn);
        String value = ColumnUtils.findFilterValue((Expression)this.statement.getSelect().getWhere(), "ItemCount");
        // ItemCount values of 4950 or more turn server filtering off unless DisableFilterLimit is
        // set; 4950 is also passed to toInt as its fallback argument.
        int rowCount = StringUtils.toInt(value, 4950);
        if (rowCount >= 4950 && !disableFilterLimit) {
            super.serverFiltering = false;
        }

        // A missing identifier value fails before any request is made, and the message names the
        // column and the list.
        if (StringUtils.isEmpty(this.idValue)) {
            throw ErrorMessages.error("{0} column is required to retrieve data from the '{1}' view.", this.idColumn, this.listName);
        } else {
            this.siteUrl = SharepointAuth.validateSiteUrl(this.siteUrl, this.config.getString("Url"), this.listName);

            try {
                this.fetch(ctx);
            } catch (ServiceException e) {
                String message = ExceptionConverter.getStatusCode(e);
                // Only a failure whose status code is 404 is rewrapped with the exception's own
                // message; any other service failure propagates unchanged.
                if (StringUtils.equalsIgnoreCase(message, "404")) {
                    throw ErrorMessages.wrap(e, StringUtils.messageOf(e));
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public String getRequestUrl() throws ServiceException {
        // The href template is looked up again from the catalog on each call, not taken from the
        // table used in open.
        String table = ColumnUtils.findTable(super.catalog, this.listName, true).getProperty("other:TableHref");
        table = StringUtils.replace(table, "{SiteURL}", this.siteUrl);
        // Example: with idColumn "ListId" and idValue "abc", "{ListId}" becomes the URL-encoded
        // form of 'abc', quotes included.
        table = StringUtils.replace(table, "{" + this.idColumn + "}", StringUtils.encodeUrl("'" + this.idValue + "'"));
        return table;
    }

    @Override
    protected String formatFrom(String from, List<ColumnDefinition> columns, boolean enclose, boolean quote) {
        return from;
    }

    // Returns the column name enclosed in "guid{...}" within the table href, or null if there is none.
    private String extractIdColumn(String tableHref) {
        if (StringUtils.isEmpty(tableHref)) {
            return null;
        } else {
            String token = "guid{";
            int pos = tableHref.indexOf(token);
            if (pos == -1) {
                return null;
            } else {
                // Example: "x/guid{ListId}/y" yields "ListId", while an href that has "guid{" but
                // no closing brace yields null.
                pos += token.length();
                int index = tableHref.indexOf("}", pos);
                return index == -1 ? null : tableHref.substring(pos, index);
            }
        }
    }
}
