package RenvaNo;

/**
 * Encapsulates all aspects of view operations as allowed by the service.
 */
public class ViewsOperationHandler 
   extends ListItemBatchWriter
   implements CommandHandler, ResultProcessor {   
   /** 
    * Returns the view handler corresponding to the specified operation. 
    * 
    * @param target the name of the operation being handled. 
    * 
    * @return the handler corresponding to the given operation.
    */
   public static ResultProcessor isViewOperation (String target) throws ServiceException {
      // Matches the exact, case-sensitive operation name. It never returns null, because an
      // unknown name throws.
      ResultProcessor result = null;

      if (target.equals ("spsListViews")) {
         result = new ListViewHandler();
      }
      else if (target.equals ("spsAddView")) {
         result = new AddViewHandler();
      }
      else if (target.equals ("spsUpdateView")) {
         result = new UpdateViewHandler();
      }
      else if (target.equals ("spsDeleteView")) {
         result = new DeleteViewHandler();
      }
      else {
         throw ErrorFactory.create ("The operation [{0}] has not been mapped.", target);
      }
      return result;
   }

   /** Logic that supports write operations regulated by the service.
    ** 
    * @param context read-write callback for all interesting connection parameters.
    */
   @Override
   public void execute (RequestContext context) throws ServiceException {
      initialize (context);
      String operation = context.getParameter ("operationname");
   
      // the operation should not be null or empty
      if (StringUtils.isEmpty (operation)) {
         throw ErrorFactory.create ("The input '{0}' must be specified.", "operationname");
      }
      // The rows@next value is published as nextpage before any dispatch.
      outputWriter.setProperty ("nextpage", outputWriter.getProperty ("rows@next"));

      // preliminary validation (of an update: a batch DELETE is a MERGE too)
      if (operation.equals ("spsUpdateView")) {
         // Only updates are validated. In batch mode the check runs on the extracted source node,
         // otherwise on the query's node.
         validateUpdate (batchMode ? extractSourceNode (query) : query.getNode());
      }

      // The target is the view URL when present and non-empty, else the node's SQL.
      super.dispatchWrite (context, this, operation, getViewUrl (query));
   }
   
   /** Copies the view's field values from the query to the output property bag
    ** and dispatches the operation.
    ** 
    ** @param context the context for the command being serviced.
    ** @param operation the operation name to be dispatched.
    ** @param source the source used to look up the view's columns.
    */
   @Override
   protected void writeLegacy (RequestContext context, String operation, String source) throws ServiceException
   {
      // Values, including the split id, are loaded before extraFields is cleared and the handler
      // is dispatched.
      loadFieldValues (source, outputWriter);
      extraFields.clear();
      ((ContextRequest) context).dispatch (isViewOperation (operation), outputWriter);
   }
   
   /** Splits the id of each written record into its list and view id.
    ** 
    * @param rowProps the values for the written record row
    * 
    * @param recordNo the index at which the record is located
    */
   @Override
   protected void onItemWritten (PropertyBag rowProps, int recordNo) throws ServiceException {
      resolveIdParts (rowProps, recordNo);
   }

   private String getViewUrl (QueryCommand command) {
      if (ColumnUtils.hasViewUrl (command.getNode()) && 
         !StringUtils.isEmpty (ColumnUtils.viewUrlOf (command.getNode()))) {
         return ColumnUtils.viewUrlOf (command.getNode());
      }
      return command.getNode().toSql();
   }

   /**
    * An empty id leaves the row unchanged. Otherwise the id must split on '|' into exactly two
    * parts; for example "L1|V1" sets list L1 and viewid V1, while "L1|V1|X" throws.
    */
   private void resolveIdParts (PropertyBag rowProps, int recordNo) throws ServiceException {
      if (StringUtils.isEmpty (rowProps.getProperty ("id", recordNo))) {
         // do nothing
      }
      else {
         String[] parts = StringUtils.split (rowProps.getProperty ("id", recordNo), "|");
         if (parts.length != 2) {
            throw ErrorFactory.create ("Invalid Id.");
         }
         rowProps.setProperty ("list", parts [0], recordNo);
         rowProps.setProperty ("viewid", parts [1], recordNo);
      }
   }

   // copy field values from query into outputWriter
   private void loadFieldValues (String viewUrl, PropertyBag outputWriter) throws ServiceException {
      // Columns are looked up by view URL. Empty values are not copied, so they never overwrite
      // existing properties.
      ColumnDefinition[] columns = ColumnUtils.columnsFor ((SharePointContext) connection, (String) null, (String) null, viewUrl);
      ExpressionList fields = query.getNode().getFields();

      for (ColumnDefinition column : columns) {
         String columnName = column.getTypeName();
         String columnValue = ColumnUtils.findValue (fields, columnName);
         if (!StringUtils.isEmpty (columnValue)) {
            outputWriter.setProperty (columnName, columnValue);
         }
      }
      // Splits the id held in row 0 of the output bag.
      resolveIdParts (outputWriter, 0);
   }

   private void validateUpdate (Node node) throws ServiceException {
      ExpressionList<QueryElement> nodeFields = node.getFields();
      // A batch update's source fields must be exactly Id and Fields (2), or List, ViewId and
      // Fields (3). For example, Id, List, ViewId, Fields gives max 3 but size 4 and throws.
      // Duplicate names also count toward the size.
      boolean multipleRowsAffected = batchMode && (query.getSourceNode() != null);
      if (multipleRowsAffected) {
         ExpressionList<QueryElement> sFields = query.getSourceNode().getFields();
         boolean hasId = false, hasList = false, hasViewId = false, hasFields = false;
         for (QueryElement item : sFields) {
            String name = item.getName();
            if (StringUtils.equalsIgnoreCase (name, "Id")) {
               hasId = true;
            }
            else if (StringUtils.equalsIgnoreCase (name, "List")) {
               hasList = true;
            }
            else if (StringUtils.equalsIgnoreCase (name, "ViewId")) {
               hasViewId = true;
            }
            else if (StringUtils.equalsIgnoreCase (name, "Fields")) {
               hasFields = true;
            }
         }
         int max = -1;
         if (hasId && hasFields) {
            max = 2;
         }
         if (hasList && hasViewId && hasFields) {
            max = 3;
         }
         if (!hasFields || sFields.size() != max) {
            throw ErrorFactory.createError ("Only [Fields] column can be updated for Views table.");
         }
      }
      else if (query.getOperation() == SqlDialect.UPDATE && nodeFields != null &&
          (nodeFields.size() != 1 || !StringUtils.equalsIgnoreCase (nodeFields.get (0).getName(), "fields"))) {
         throw ErrorFactory.createError ("Only [Fields] column can be updated for Views table.");
      }
   }

   /**
    * No query text is produced for view operations.
    */
   @Override
   public String getQueryText() {
      return "";
   }

   @Override
   public void resolveListName (PropertyBag rowProps) throws ServiceException {
      // Rows are collected only in batch mode. Otherwise this does nothing.
      if (batchMode) {
         rows.add (rowProps);
      }
   }
}
