/*
 * Holds the static configuration of the SharePoint driver: a map of default connection options, a
 * map from operation names to their handler classes, and a factory that stacks connection layers.
 * The static initializer fills both maps once, when the class loads. It also registers a
 * SUBSTRINGOF function and a command extension. createExecutor reads the cached "schema" and
 * "SharepointEdition" values of a context to decide whether to add REST and authentication layers
 * over the core connection.
 */
package RenvaNo;

import java.util.Hashtable;

public class SharePointDriverConfig {
   public static final Hashtable<String, Class> emptyClassMap = null;
   /**
    * Filled by the static initializer, first with what applyDefaults sets and then with the
    * driver-specific options.
    */
   public static final AttributeMap defaults = new AttributeMap();
   /**
    * Keys are upper-case operation names, and each maps to the class that handles that operation;
    * Hashtable accepts no null keys or values.
    */
   public static final Hashtable<String, Class> operationClasses = new Hashtable();

   /**
    * Builds the layers from the inside out. For example, a REST SharePoint Online context without
    * SSO in WRAPPED mode gives
    * RestConnection(OnlineAuthConnection(WrappingConnection(CoreConnection(ServerConnection)))). A
    * non-REST context in any other mode gets just the CoreConnection.
    */
   public static SchemaConnection createExecutor(SharePointContext info, AccessMode accessMode) throws ServiceException {
      WrapperOptions options = WrapperOptions.factory.create();
      options.setMode(1);
      options.setLimit(-2);
      ServerConnection baseConnection = new ServerConnection(info, null);
      CoreConnection core = new CoreConnection(info, baseConnection);
      // The options configured above feed only the wrapping layer, so they matter only when the
      // access mode is WRAPPED.
      Object connection = accessMode == AccessMode.WRAPPED ? new WrappingConnection(info, core, options) : core;
      // REST schema gets its own layer, with extra authentication for SharePoint Online without SSO
      return isRestSchema(info) ? new RestConnection(info, (SchemaConnection)(isRestSharePointOnline(info) ? new OnlineAuthConnection(info, (SchemaConnection)connection) : connection)) : (SchemaConnection)connection;
   }

   /**
    * Public and taking any attribute map, so the same base options can be applied outside this
    * class as well as to defaults. Insert and update validation both check ReadOnly and NotExists
    * columns.
    */
   public static void applyDefaults(AttributeMap attributes) {
      attributes.set(ConnectionOption.NormalizationOptions, (Object)NormalizationOptions.DEFAULT);
      attributes.set(ConnectionOption.AllowMultipleSchemas, true);
      attributes.set(ConnectionOption.ProviderOptionsExtensionClass, RestConnectionSetup.class);
      attributes.set(ConnectionOption.ValidateInsertColumns, (Object)(new String[]{"ReadOnly", "NotExists"}));
      attributes.set(ConnectionOption.ValidateUpdateColumns, (Object)(new String[]{"ReadOnly", "NotExists"}));
      attributes.set(ConnectionOption.EnforceStoredProcedureOutputSchema, true);
      attributes.set(ConnectionOption.TableCapabilityErrorCustomizer, new CapabilityErrorCustomizer());
      // The function goes into a static registry rather than into the attribute map, so each call
      // to this method registers it again.
      FunctionRegistry.register(new FunctionDefinition("SUBSTRINGOF", 16, 2, 2, false));
   }

   /**
    * True only when all three hold: the schema is REST, the edition with spaces removed equals
    * SharepointOnline ignoring case, and SSO is not used. For example, "SharePoint Online" becomes
    * "SharePointOnline" and matches.
    */
   private static boolean isRestSharePointOnline(SharePointContext info) throws ServiceException {
      boolean isRest = StringUtils.equalsIgnoreCase("REST", info.getCachedValue("schema"));
      String edition = StringUtils.replace(info.getCachedValue("SharepointEdition"), " ", "");
      return isRest && StringUtils.equalsIgnoreCase(edition, "SharepointOnline") && !SharePointConnectionConfigurer.usesSso(info);
   }

   private static boolean isRestSchema(SharePointContext info) {
      return StringUtils.equalsIgnoreCase("REST", info.getCachedValue("schema"));
   }

   static {
      // Runs once when the class loads: the shared options go in first, and then the
      // driver-specific options and the operation table are set.
      applyDefaults(defaults);
      defaults.set(ConnectionOption.PreferredDateFormats, (Object)(new String[]{"yyyyMMdd HH:mm:ss", "dd.MM.yyyy HH:mm", "dd/MM/yyyy HH:mm aa"}));
      defaults.set(ConnectionOption.PseudoColumns, (Object)(new String[]{"Subfolder", "CAMLQuery", "QueryOptions", "ViewId", "RoleName", "ObjectName", "ObjectType", "ItemID", "IgnoreFilter", "FullClientFilter"}));
      defaults.set(ConnectionOption.ReplicationSupportDeleted, false);
      defaults.set(ConnectionOption.ADOOpsTableAliasAsPrefix, false);
      defaults.set(ConnectionOption.QueryEvaluation, SharePointQueryFilter.class);
      defaults.set(ConnectionOption.SQLDialectCustomCompareOp, (Object)(new String[]{"BEGINSWITH"}));
      defaults.set(ConnectionOption.ReplicationSkipTables, (Object)(new String[]{"Access Requests"}));
      defaults.set(ConnectionOption.KeyProperties, (Object)(new String[]{"URL", "User", "SharePointEdition"}));
      defaults.set(ConnectionOption.UseNewHttpApi, true);
      defaults.set(ConnectionOption.CreateSchemaProcedures, (Object)(new String[]{"CreateSchema.RSB"}));
      defaults.set(ConnectionOption.SQLCapabilityCriteria, (Object)SqlCapabilities.DEFAULT_CRITERIA);
      defaults.set(ConnectionOption.QuerySlicer, SoapSelectRewriter.class);
      defaults.set(ConnectionOption.ReportTimeCheckColumn, true);
      // Each operation name is tied to its handler class. The non-REST and the REST names map to
      // separate classes, for example EXECUTEINSERT goes to SpsInsertStatement or to
      // SharePointInsertOperation.
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.EXECUTEOPERATION", SpsOperationDispatcher.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.GETVALIDTERMS", GetValidTermsOperation.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.MOVEDOCUMENTORATTACHMENT", MoveFileCommand.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.EXECUTESELECT", ListDataQuery.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.EXECUTEINSERT", SpsInsertStatement.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.EXECUTEUPDATE", SpsUpdateStatement.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.EXECUTEDELETE", SpsDeleteStatement.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.SYSCOLUMNS", ListSchemaHandler.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.SYSTABLES", SharePointTableCatalog.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.EXECUTEVIEWOP", ViewsOperationHandler.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.UPLOADDOCUMENT", UploadDocumentOperation.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.DOWNLOADDOCUMENT", DownloadDocumentOperation.class);
      operationClasses.put("RSSBUS.SHAREPOINTADOOPS.LISTMEMBERS", RoleAssignmentListing.class);
      operationClasses.put("COREOPS.CREATESCHEMA", CreateSchemaOperation.class);
      operationClasses.put("COREOPS.RESETOAUTH", OAuthResetHandler.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.EXECUTEOPERATION", SharePointOperationHandler.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.TESTCONNECTION", RestTestConnectionOperation.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.LISTTABLES", SharePointTableLoader.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.LISTCOLUMNS", ListViewRecordProvider.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.EXECUTESEARCH", SharepointListReader.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.SEARCHSITES", SiteSearchProcessor.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.SELECTALLPROXY", RestSelectAllProxy.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.EXECUTEINSERT", SharePointInsertOperation.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.EXECUTEUPDATE", RestUpdateOperation.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.EXECUTEDELETE", RestDeleteOperation.class);
      operationClasses.put("RSSBUS.SHAREPOINTRESTADOOPS.GETADMINOAUTHAUTHORIZATIONURL", AdminOAuthAuthorizationUrlOperation.class);
      // Adds the SharePoint extension to QueryCommand as part of loading this class.
      QueryCommand.addExtension(new SharePointCommandExtension());
   }
}
