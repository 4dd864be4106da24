/*
 * Builds the attribute set for the rest connection type and registers it under the name rest.
 */
package RenvaNo;

public class RestConnectionSetup extends AbstractConnectionSetup {

    @Override
    public void setup() {
        AttributeMap restDefs = new AttributeMap();
        AttributeSupport.apply(
            restDefs,
            new AttributeKey[] { AttributeKey.CustomizedSysTableColumns });
        // The driver defaults are applied before the explicit settings below.
        SharePointDriverConfig.applyDefaults(restDefs);
        // The OnStart value of GetColumnsMetadata adds Columns to the metadata queried in full,
        // while any other value keeps only tables and views; a missing setting is treated as
        // OnUse.
        String metadataOption = StringUtils.orDefault(getConfig()
            .get("GetColumnsMetadata"), "OnUse");
        if (StringUtils.sameText(metadataOption, "OnStart")) {
            String[] metadata = new String[] {
                "Tables",
                "Views",
                "Columns" };
            restDefs.set(AttributeKey.QueryFullMetadata, metadata);
        } else {
            String[] metadata = new String[] {
                    "Tables",
                    "Views" };
                restDefs.set(AttributeKey.QueryFullMetadata, metadata);
        }
        restDefs.set(
                AttributeKey.QueryEvaluation,
                SharePointQueryHandler.class);
        restDefs.set(AttributeKey.UseOAuth, "*");
        restDefs.set(AttributeKey.HasEmbeddedOAuthToken, true);
        // SUBSTRINGOF is listed here as a server-side function and, below, as a pseudo function as
        // well.
        String[] serverFuns = new String[] { "SUBSTRINGOF", "SUM", "AVG", "COUNT", "MIN", "MAX", "STDEV", "VAR" };
        restDefs.set(
            AttributeKey.ServerSideFunctions,
            serverFuns);
        String[] pseFuns = new String[] { "SUBSTRINGOF" };
        restDefs.set(
            AttributeKey.PseudoFunctions,
            pseFuns);
        restDefs.set(
            AttributeKey.SourceResolvesFunctions,
            "WithoutPrecedence");
        restDefs.set(AttributeKey.ExpandAsteriskColumn, true);
        restDefs.set(AttributeKey.ReportTimeCheckColumn, true);
        restDefs.set(
            AttributeKey.PseudoColumns,
            new String[] { "AllFiles.ItemCount", "AllEvents.ItemCount", "AllPages.ItemCount" });
        // The default criteria from the capabilities class set the limits on SQL criteria.
        restDefs.set(
            AttributeKey.SQLCapabilityCriteria,
            SqlCapabilities.DEFAULT_CRITERIA);
    	register("rest", restDefs);
    }

    @Override
    protected String getSchemaName() {
        // The schema name comes from the schema entry of the settings, converted to text.
        return StringUtils.toText(getSettings().get("schema"));

    }
}
