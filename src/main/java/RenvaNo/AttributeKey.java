package RenvaNo;

// Key of a driver/connection option held in an AttributeMap; keys are singletons compared by identity.
public class AttributeKey {
    public static final AttributeKey ADOOpsTableAliasAsPrefix = new AttributeKey("ADOOpsTableAliasAsPrefix");
    public static final AttributeKey AllowEvaluateCriteria = new AttributeKey("AllowEvaluateCriteria");
    public static final AttributeKey AllowMultipleSchemas = new AttributeKey("AllowMultipleSchemas");
    public static final AttributeKey BatchOperationMode = new AttributeKey("BatchOperationMode");
    public static final AttributeKey BinaryDataOperation = new AttributeKey("BinaryDataOperation");
    public static final AttributeKey CaseSensitive = new AttributeKey("CaseSensitive");
    public static final AttributeKey CreateSchemaProcedures = new AttributeKey("CreateSchemaProcedures");
    public static final AttributeKey CustomizedSysTableColumns = new AttributeKey("CustomizedSysTableColumns");
    public static final AttributeKey DisableEngineOptimization = new AttributeKey("DisableEngineOptimization");
    public static final AttributeKey EnableScriptManagerValidation = new AttributeKey("EnableScriptManagerValidation");
    public static final AttributeKey EnforceStoredProcedureOutputSchema = new AttributeKey("EnforceStoredProcedureOutputSchema");
    public static final AttributeKey ExpandAsteriskColumn = new AttributeKey("ExpandAsteriskColumn");
    public static final AttributeKey FlexibleSchema = new AttributeKey("FlexibleSchema");
    public static final AttributeKey HasEmbeddedOAuthToken = new AttributeKey("HasEmbeddedOAuthToken");
    public static final AttributeKey KeyProperties = new AttributeKey("KeyProperties");
    public static final AttributeKey NormalizationOptions = new AttributeKey("NormalizationOptions");
    public static final AttributeKey PageBufferMaxPages = new AttributeKey("PageBufferMaxPages");
    public static final AttributeKey PagingMode = new AttributeKey("PagingMode");
    public static final AttributeKey PreferredDateFormats = new AttributeKey("PreferredDateFormats");
    public static final AttributeKey ProviderOptionsExtensionClass = new AttributeKey("ProviderOptionsExtensionClass");
    public static final AttributeKey PseudoColumns = new AttributeKey("PseudoColumns");
    public static final AttributeKey PseudoFunctions = new AttributeKey("PseudoFunctions");
    public static final AttributeKey QueryEvaluation = new AttributeKey("QueryEvaluation");
    public static final AttributeKey QueryFullMetadata = new AttributeKey("QueryFullMetadata");
    public static final AttributeKey QuerySlicer = new AttributeKey("QuerySlicer");
    public static final AttributeKey RSBKnownOperations = new AttributeKey("RSBKnownOperations");
    public static final AttributeKey ReplicationSkipTables = new AttributeKey("ReplicationSkipTables");
    public static final AttributeKey ReplicationSupportDeleted = new AttributeKey("ReplicationSupportDeleted");
    public static final AttributeKey ReportTimeCheckColumn = new AttributeKey("ReportTimeCheckColumn");
    public static final AttributeKey ResetSchemaCacheOnDDL = new AttributeKey("ResetSchemaCacheOnDDL");
    public static final AttributeKey SQLCapabilityCriteria = new AttributeKey("SQLCapabilityCriteria");
    public static final AttributeKey SQLDialectCustomCompareOp = new AttributeKey("SQLDialectCustomCompareOp");
    public static final AttributeKey ServerSideFunctions = new AttributeKey("ServerSideFunctions");
    public static final AttributeKey SourceResolvesAliases = new AttributeKey("SourceResolvesAliases");
    public static final AttributeKey SourceResolvesFunctions = new AttributeKey("SourceResolvesFunctions");
    public static final AttributeKey SupportNoTableQuery = new AttributeKey("SupportNoTableQuery");
    public static final AttributeKey SupportsMultipleSchemas = new AttributeKey("SupportsMultipleSchemas");
    public static final AttributeKey TableCapabilityErrorCustomizer = new AttributeKey("TableCapabilityErrorCustomizer");
    public static final AttributeKey UseICoreConnectionInProvider = new AttributeKey("UseICoreConnectionInProvider");
    public static final AttributeKey UseInternalName = new AttributeKey("UseInternalName");
    public static final AttributeKey UseNewHttpApi = new AttributeKey("UseNewHttpApi");
    public static final AttributeKey UseOAuth = new AttributeKey("UseOAuth");
    public static final AttributeKey ValidateInsertColumns = new AttributeKey("ValidateInsertColumns");
    public static final AttributeKey ValidateUpdateColumns = new AttributeKey("ValidateUpdateColumns");

    private final String name;

    protected AttributeKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
