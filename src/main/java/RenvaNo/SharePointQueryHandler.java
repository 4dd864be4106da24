/*
 * Decides, per table and per query, which parts of a statement (filters, sorts, groups,
 * aggregates, row limits) are sent to a list-based service, and builds the query plan. buildQuery
 * first calls prepareRequest, which loads tableInfo and sets skipFilter. skipFilter is true when
 * the select list is made only of aggregate calls on a list table with no Where clause. When
 * skipFilter is true, every can* check answers without asking the base class. tableInfo and schema
 * are cached lookups reused across calls; checkRowLimit reloads tableInfo when needsReload is set.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SharePointQueryHandler extends BaseQueryFilter {

  /**
   * Table names mapped to the linked columns that are resolved without a row limit.
   */
  private final Hashtable<String, String[]> columnMappings = new Hashtable<String, String[]>();

  /**
   * Recomputed by prepareRequest on every buildQuery; while true, canPushDown accepts everything
   * and the filter, sort, group and aggregate checks all refuse.
   */
  private boolean skipFilter;

  /**
   * Keys are lowercased because resolveLinkedColumn lowercases the table name before the lookup;
   * column names keep their case and are matched by StringUtils.containsValue.
   */
  public SharePointQueryHandler() {
    columnMappings.put("RoleAssignmentMember".toLowerCase(), new String[] { "PrincipalId" });
    columnMappings.put("RoleDefinitionBindings".toLowerCase(), new String[] { "PrincipalId" });
    columnMappings.put("Users".toLowerCase(), new String[] { "GroupId","Id" });
    columnMappings.put("Attachments".toLowerCase(), new String[] { "ItemId"});
    columnMappings.put("Comments".toLowerCase(), new String[] { "ItemId"});
    columnMappings.put("ListItems".toLowerCase(), new String[] { "List" });
	 columnMappings.put("AllLists".toLowerCase(), new String[] { "SiteURL" });
	 columnMappings.put("AllFiles".toLowerCase(), new String[] { "LibraryId", "SiteURL" });
	 columnMappings.put("AllPages".toLowerCase(), new String[] { "PageListId","SiteURL" });
	 columnMappings.put("AllEvents".toLowerCase(), new String[] { "EventListId","SiteURL" });

    supportsPushDown = true;

  }

  /**
   * {@inheritDoc}
   *
   * The Files table gets a partial plan with a constant Where clause and the Order By items.
   */
  @Override
  protected QueryPlan buildQuery(InsertStatement command) {
	 // Must run first: it loads tableInfo and sets skipFilter, which the push-down checks reached
	 // through super.buildQuery read.
	 prepareRequest(command);
	 
    PartialPlan plan;
    String tableName = command.getTableName();
    // For Files, the Where clause is only the constant TRUE expression, so no real filter is sent;
    // the Order By items are copied as they are.
    if (StringUtils.equalsIgnoreCase(tableName, "Files")) {
      plan = new PartialPlan(CompletionStatus.Partial);
      Hashtable clauses = new Hashtable();
      ArrayList list = new ArrayList<Expression>();
      list.add(Expressions.TRUE_VALUE);
      clauses.put(QueryClause.Where, list);
      // The Order By clause is added only when the statement has one; otherwise the plan holds
      // only the Where entry.
      if (command.getOrderBy() != null) {
        list = new ArrayList<Expression>();
        for (OrderByItem item : command.getOrderBy()) {
          list.add(item);
        }
        clauses.put(QueryClause.OrderBy, list);
      }
	   plan.setClauses(clauses);
      return plan;
    }
	 else {
      // Select splitting runs unless the table is excluded by default and not excluded by the
      // user.
      if (!SharepointAuth.ExcludedFields.isDefaultExcluded(tableName) || 
           SharepointAuth.ExcludedFields.isUserExcluded(tableName)) {
        splitLongSelect(command);
      }
      return super.buildQuery(command);
    }
  }

  // prevent update of ID column
  @Override
  public QueryPlan validateUpdate(ResultHolder command) throws Exception {
    //validate update
    if (command.getConnection().getType() == SqlDialect.UPDATE) {
      // Only UPDATE-type connections are checked; tableInfo is looked up here if nothing has
      // loaded it yet.
      DeleteStatement cmd = command.getConnection().getUpdate();
      if (tableInfo == null) {
        tableInfo = ColumnUtils.lookupTable(connection, cmd.getTableName(), false);
        needsReload = false;
      }

      // A table marked as a list, updated without a Where clause, may not set a column named id in
      // any letter case; a missing islist property counts as false.
      if (StringUtils.toBoolean(tableInfo.getProperty("other:islist"), false) && cmd.getWhere() == null) {
        for (QueryElement e : cmd.getColumns()) {
          if (StringUtils.equalsIgnoreCase(e.getName(), "id")) {
            throw ErrorMessages.createException("Unable to update the key column, the data source does not allow it to be updated.");
          }
        }
      }
  
    }
  
    return super.validateUpdate(command);
  }

  
  /**
   * Checks whether the expression can be pushed down to the service.
   *
   * @param expression
   *          The expression or statement to test.
   * @param context
   *          The push down context.
   *
   * @return True if the expression can be pushed down.
   */
  @Override
  protected boolean canPushDown(QueryElement expression, PushDownContext context) {
    if (skipFilter) {
      return true;
    }
    // Count columns are never pushed down, and nothing is pushed down for tables excluded by
    // default.
    if ((expression instanceof ExpressionColumn && StringUtils.equalsIgnoreCase("count", expression.getName())) || 
         SharepointAuth.ExcludedFields.isDefaultExcluded(table.getName())) {
      return false;
    }

    return super.canPushDown(expression, context);
  }

  @Override
  protected boolean canFilterBy(Expression column) {
    if (skipFilter) {
      return false;
    }
    return !SharepointAuth.ExcludedFields.isDefaultExcluded(table.getName());
  }

  @Override
  protected boolean isFilterableTable(Expression column) {
    if (skipFilter) {
      return false;
    }
    // Only Groups, Lists and Roles count as filterable, compared without regard to case.
    return (StringUtils.equalsIgnoreCase(table.getName(), "Groups") || StringUtils.equalsIgnoreCase(table.getName(), 
         "Lists") || StringUtils.equalsIgnoreCase(table.getName(), 
         "Roles"));
  }

  @Override
  protected boolean canSort(OrderByItem column, PushDownContext context) {
    if (skipFilter) {
      return false;
    }
    
    if (SharepointAuth.ExcludedFields.isDefaultExcluded(table.getName())){
       return false;
    }

    return super.canSort(column, context);
  }

  @Override
  protected boolean canGroup(Expression column, PushDownContext context) {
    if (skipFilter) {
      return false;
    }

    return super.canGroup(column, context);
  }

  @Override
  protected boolean canAggregate(AbstractQueryTask expression, PushDownContext context) {
    if (skipFilter) {
      return false;
    }
    return super.canAggregate(expression, context);
  }

  /**
   * When the list holds 4950 or more items (unless DisableFilterLimit is set) or the table is Sites, the filter is
   * pushed down to the service.
   */
  @Override
  protected boolean checkRowLimit(Expression filter, PushDownContext context) {
    try {
	 	boolean limitDisabled = false;
	 	if (table != null && !StringUtils.isNullOrEmpty(table.getName()) && connection != null) {
	  	if(needsReload) {
		 	tableInfo = ColumnUtils.lookupTable(connection, table.getName(), false);
		 	needsReload = false;
	  	}

      	limitDisabled = StringUtils.toBoolean(connection.getSetting("DisableFilterLimit"),false);
	 	}

	  	// Missing itemcount counts as 0. Example: itemcount 5000 with DisableFilterLimit unset
	  	// gives 5000 >= 4950, so the filter goes into Where and false is returned. With itemcount
	  	// 100 the call falls through to the base class. Sites always pushes, whatever the setting.
	  	if (!needsReload && (!limitDisabled && StringUtils.toInt(tableInfo.getProperty("other:itemcount"), 0) >= 4950
         	|| StringUtils.equalsIgnoreCase(tableInfo.getName(), "Sites"))){
        	pushDownWhere(filter);
        	return false;
      	}

    } catch (ServiceException ex) {
      // A failed table lookup returns false without pushing anything down.
      return false;
    }
    return super.checkRowLimit(filter, context);
  }

  @Override
  protected void initializeContext() throws ServiceException {
    // The builder is given tableInfo before super.initializeContext, so it has the list details
    // before the base setup runs.
    queryBuilder = new SharePointQueryBuilder();
    ((SharePointQueryBuilder) queryBuilder).setList(tableInfo);
    super.initializeContext();
  }

  /**
   * Returns a row limit without bounds for the linked columns configured for the table.
   */
  @Override
  protected Object resolveLinkedColumn(ComparisonPredicate filter, Principal table, String columnName) throws ServiceException {
    String tableName = table.getName().toLowerCase();

    if (this.columnMappings.containsKey(tableName)) {
      String[] list = this.columnMappings.get(tableName);
      if (StringUtils.containsValue(list, columnName)) {
        // A mapped linked column gets an Ultimate limit with bound -1. Example: table Users with
        // column GroupId or Id takes this path; Users with Title goes to the base class.
        return new RowLimit(RowLimit.Kind.Ultimate, -1);
      }
    }
    return super.resolveLinkedColumn(filter, table, columnName);
  }

  private void prepareRequest(InsertStatement command) {
    loadTableInfo(command); 

    // A non-list table, a failed lookup or any Where clause turns off the aggregation path.
    if (tableInfo == null || !SharepointAuth.isList(tableInfo) || command.getWhere() != null) {
      skipFilter = false;
      return;
    }
    
    CloneableList<QueryElement> list = command.getElements();
    Hashtable aggTypes = new Hashtable();
    for (QueryElement element : list) {
      if (!(element instanceof ExpressionColumn)) {
        skipFilter = false;
        return;
      }

      ExpressionColumn column = (ExpressionColumn) element;
      if (!AggregationViewBuilder.isAggregateName(column.getName())) {
        skipFilter = false;
        return;
      }

      CloneableList<Expression> args = column.getArguments();
      // Each aggregate must take exactly one plain column reference; COUNT(*)-style or
      // multi-argument calls turn off the path.
      if (args == null || args.size() != 1 || !(args.get(0) instanceof ColumnReference)) {
        skipFilter = false;
        return;
      }

      Expression arg = args.get(0);

      //Check if the aggregate field is technically aggregatable
      String key = StringUtils.toUpperCase(column.getName());
      // COUNT over an id expression is checked against the ID column.
      String name = this.getColumnName(key, arg);

      int size = this.getColumnLength(command, name);

      // -1 means the schema or column lookup threw a ServiceException.
      if (size == -1) {
        skipFilter = false;
        return;
      }

      if (!AggregationViewBuilder.isAggregatable(key, size)) {
        skipFilter = false;
        return;
      }

      //A column may only be used with one aggregate function
      if (aggTypes.containsKey(name) && !StringUtils.equalsIgnoreCase((String)aggTypes.get(name), key)) {
        skipFilter = false;
        return;
      }

      aggTypes.put(name, key);
    }

    //At this point use aggregation endpoint
    skipFilter = !list.isEmpty();
  }

  private void loadTableInfo(InsertStatement command) {
    // Loads at most once; a ServiceException leaves tableInfo null, which prepareRequest treats as
    // not a list.
    if (tableInfo != null) {
      return;
    }
    
    try {
      Principal table = command.getTable();
      tableInfo = ColumnUtils.lookupTable(connection, table.getCatalog(), table.getSchema(), table.getName(), true, false);
    } catch (ServiceException e) {
      // ignore
    }
  }

  private int getColumnLength(InsertStatement command, String name) {
    try {
      // The schema is looked up once and then reused by this method and splitLongSelect.
      if (schema == null) {
        schema = ColumnUtils.lookupSchema(connection, connection.getSiteUrl(), connection.getUserName(), 
           command.getTableName());
      }
      TableColumn column = schema.getColumn(name);
      return column.getLength();
    } catch (ServiceException e) {
      return -1;
    }
  }

  private String getColumnName(String key, Expression expression) {
    if (expression instanceof IdExpression && StringUtils.equalsIgnoreCase(key, "COUNT")) {
      return "ID";
    } else {
      return ((ColumnReference) expression).getName();
    }
  }

 /**
  * Appends each column's internal name plus a comma. When the length passes MaxSelectLength
  * (default 1500), it adds a Vertical limit of i - 1 on the table, marks the plan Partial and
  * stops. Example: if index 40 brings the text to 1510 of 1500, the limit is 39. A failed lookup
  * stops collecting names, and the names gathered so far are still measured.
  */
 private void splitLongSelect(InsertStatement command) {
    ClientConnection dbConnection = (ClientConnection) connection;
    int selectLimit = dbConnection.getInt("MaxSelectLength", 1500);
    List<String> columns = new ArrayList<String>();

    try {
      String table = command.getTableName();
      if (schema == null) {
        schema = ColumnUtils.lookupSchema(dbConnection, table);
      }

      for (QueryElement element : command.getElements()) {
        TableColumn column = ColumnUtils.lookupColumn(table, element.getName(), schema);
        columns.add(column.getProperty("other:internalcolumnname"));
        }
    } catch (Exception e) {
      // ignore
    }

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < columns.size(); i++) {
      sb.append(columns.get(i)).append(',');

      if (sb.length() > selectLimit) {
        RowLimit vLimit = new RowLimit(RowLimit.Kind.Vertical, i - 1);
        addLimit(command.getTable(), vLimit);
        setStatus(CompletionStatus.Partial);
        break;
      }

    }
  }

  /**
   * The whole filter is added to Where; a Between also adds its lower and upper bound expressions,
   * each through the same recursion.
   */
  private void pushDownWhere(Expression filter) {
    addCondition(filter, QueryClause.Where);

    if (filter instanceof BetweenExpression) {
      BetweenExpression where = (BetweenExpression) filter;
      this.pushDownWhere(where.getLower());
      this.pushDownWhere(where.getUpper());
    }

  }
}
