/*
 * Adapts query building to a backend reached through the SQL Server JDBC driver. It brackets
 * identifiers, turns booleans into integers, and nulls or rejects timestamps outside a fixed
 * window. It also builds SELECT and MERGE text. buildQuery normalizes table queries and runs the
 * inner PredicateRewriter over them before buildSelectSql renders the SQL. buildSelectSql switches
 * to a ROW_NUMBER() window when both a skip and a record limit are set. The rewriter calls back
 * into mapJdbcType and convertValue, so the boolean-to-integer rule lives in those two methods.
 */
package RenvaNo;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Dialect implementation for the SharePoint Processor.
 */
class SharePointDialect extends BaseDialect {

  /**
   * One static handler is shared by every instance, copies included, and getTypeHandler returns
   * it.
   */
  private static final ExpressionParser parser = new DefaultTypeHandler();
  /**
   * Bounds checked by convertValue are set once by the static block and shared by all instances.
   * The checks use after/before, so both bound values are themselves accepted.
   */
  public static Timestamp maxTimestamp;
  public static Timestamp minTimestamp;

  static {
    try {
      // The dates are parsed in the JVM's default time zone, and the single-digit month and day in
      // the lower bound still parse under this pattern.
      SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      maxTimestamp = new Timestamp(sqlFormat.parse("9999/12/31 23:59:59").getTime());
      minTimestamp = new Timestamp(sqlFormat.parse("1753/1/1 00:00:00").getTime());
    } catch (Exception e) {
    }
  }

  public SharePointDialect() {
  }

  @Override
  public ExpressionParser getTypeHandler()
  {
    return parser;
  }

  @Override
  public String getDriverClassName() {
    return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  }

  @Override
  public boolean supportsNamedParameters() {
    return false;
  }

  @Override
  public boolean supportsMergeStatements() {
    return true;
  }

  @Override
  public boolean supportsBooleanLiterals() {
    return false;
  }

  @Override
  public String getIdentifierFormat() {
    return "[%s]";
  }

  /**
   * Builds a fresh instance through the no-argument constructor instead of cloning this one.
   */
  @Override
  public BaseDialect copy() {
    return new SharePointDialect();
  }

  @Override
  public int mapJdbcType(int jdbcType) {
    // BOOLEAN is the only code remapped, to INTEGER. Every other JDBC type code passes through
    // unchanged.
    switch (jdbcType) {
    case Types.BOOLEAN:
      return Types.INTEGER;
    default:
      return jdbcType;
    }
  }

  @Override
  public Object convertValue(Object value, int jdbcType) throws SQLException {
    // A Boolean under BOOLEAN becomes 1 or 0, so TRUE gives 1. A non-Boolean value under BOOLEAN,
    // and any value under other types, is returned as given.
    switch (jdbcType) {
    case Types.BOOLEAN:
      if (value instanceof Boolean) {
        return ((Boolean)value).booleanValue() ? 1 : 0;
      }
      break;
    case Types.DATE:
    case Types.TIMESTAMP:
      if (value instanceof Timestamp) {
        Timestamp ts = (Timestamp)value;
        // For a timestamp later than the maximum or earlier than the minimum, nullOnOutOfRange
        // decides between returning null and throwing ValueRangeException.
        if (ts.after(maxTimestamp) || ts.before(minTimestamp)) {
          if (nullOnOutOfRange())
            return null;
          else
            throw new ValueRangeException(ErrorMessages.format("Value [{0}] does not fall within the expected range,", value.toString()));
        }
      }
      break;
    }
    return value;
  }

  @Override
  public String buildQuery(QueryCommand query) throws Exception {
    // Only FromTable statements are normalized and rewritten. Any other statement goes straight to
    // the formatter.
    if (query.getStatement() != null) {
      if (query.getStatement() instanceof FromTable) {
        OptionsBuilder options = new OptionsBuilder();
        // The PredictTrue normalization is applied before PredicateRewriter runs, so the rewriter
        // works on the normalized query.
        options.withOption(NormalizationType.PredictTrue, true);
        query.applyOptions(options.build(), (QueryContext) null);

        //Rewrite search() calls to CONTAINS, swap CHARINDEX arguments and convert boolean literals
        new PredicateRewriter(this).rewrite(query);
      }
    }

    return buildSelectSql(query, getColumnResolver(), getTypeHandler());
  }

  /**
   * Returns either a paged ROW_NUMBER() query or the formatter's plain rendering of the statement.
   */
  static String buildSelectSql(QueryCommand query, ColumnNameResolver columnResolver, ExpressionParser expressionParser) throws Exception {
    InsertStatement is = query.getInsertStatement();
    SqlFormatter sqlFormatter = SqlFormatter.create(expressionParser);

    sqlFormatter.setColumnResolver(columnResolver);

    // Paging applies only when both maxRecords and skip are above zero. A limit with skip 0 takes
    // the plain path.
    if (is != null && is.getMaxRecords() > 0 && is.getSkip() > 0) {
      // ROW_NUMBER() OVER needs an ordering, so paging without ORDER BY items raises error 403.
      if (is.getOrderBy().size() <= 0)
        throw ErrorBuilder.create(403);

      int skip = is.getSkip();
      int maxRecords = is.getMaxRecords();

      // Appends two numeric literal parameters: the end position (maxRecords + skip) and the page
      // size.
      is.addParameter(new LiteralExpression(DataType.NUMBER, (is.getMaxRecords() + skip) + ""));
      is.addParameter(new LiteralExpression(DataType.NUMBER, maxRecords + ""));

      String rowFilter = "";
      // The WHERE text is added only when the formatted filter is non-empty.
      if (!StringUtils.isNullOrEmpty(sqlFormatter.format(is.getWhere())))
        rowFilter = " WHERE " + sqlFormatter.format(is.getWhere());

      // The window is 1-based and inclusive at the start. For example, skip 20 and maxRecords 10
      // give RowNum >= 21 AND RowNum < 31, which is rows 21 through 30. The table name is inserted
      // exactly as getName returns it.
      return "SELECT * FROM (" +
          "SELECT ROW_NUMBER() OVER (" + buildOrderByClause(is, columnResolver) + ") AS RowNum" +
          ", " + sqlFormatter.formatColumns(is.getColumns()) + " FROM " + is.getTable().getName() + rowFilter + ") AS RowConstrainedResult " +
          "WHERE RowNum >= " + (skip + 1) +
          " AND RowNum < " + ((maxRecords + skip) + 1) +
          " ORDER BY RowNum";
    }else {
      return sqlFormatter.format(query.getStatement());
    }
  }

  /**
   * Each column is resolved through columnResolver, and commas precede every item after the first.
   * Any direction other than Asc becomes DESC. Two items a Asc and b Desc give "ORDER BY a ASC ,b
   * DESC ".
   */
  private static String buildOrderByClause(InsertStatement is, ColumnNameResolver columnResolver) {
    String clause = "ORDER BY ";

    for (int i = 0; i < is.getOrderBy().size(); i++) {
      String delim = ",";
      OrderByItem curr = is.getOrderBy().get(i);
      String col = columnResolver.resolve(curr.getColumn());
      boolean asc = curr.getDirection() == SortDirection.Asc;
      clause += ((i == 0)?"":delim) + col + ((asc)?" ASC ":" DESC ");
    }

    return clause;
  }

  @Override
  public String buildMergeSql(String table, String tempTable, List<String> tableKeyList, int[] transferKeys)
      throws Exception
  {
    // The four builders hold the ON join conditions, the UPDATE SET assignments, the INSERT column
    // list and the VALUES source list.
    StringBuilder keyStringBuilder = new StringBuilder();
    StringBuilder valueStringBuilder = new StringBuilder();
    StringBuilder tableColumnListBuilder = new StringBuilder();
    StringBuilder tempTableColumnListBuilder = new StringBuilder();
    for (int i = 0; i < tableKeyList.size(); i++) {
      String key = tableKeyList.get(i);
      if (tableColumnListBuilder.length() > 0) {
        tableColumnListBuilder.append(",");
      }
      tableColumnListBuilder.append(formatColumnName(key));
      boolean isTransferKey = false;
      // A column counts as a key when its index in tableKeyList appears in transferKeys. Its
      // equality condition is joined to the others with AND.
      for (int j = 0; j < transferKeys.length; j++) {
        if (transferKeys[j] == i) {
          isTransferKey = true;
          if (keyStringBuilder.length() > 0) {
            keyStringBuilder.append(" AND ");
          }
          keyStringBuilder.append("A.").append(formatColumnName(key)).append("=B.").append(formatColumnName(key));
        }
      }

      // Only non-key columns are assigned in UPDATE SET. Every column is still inserted on a miss.
      if (isTransferKey == false) {
        if (valueStringBuilder.length() > 0) {
          valueStringBuilder.append(",");
        }
        valueStringBuilder.append("A.").append(formatColumnName(key)).append("=B.").append(formatColumnName(key));
      }

      if (tempTableColumnListBuilder.length() > 0) {
        tempTableColumnListBuilder.append(",");
      }
      tempTableColumnListBuilder.append("B.").append(formatColumnName(key));
    }

    StringBuilder mergeSqlBuilder = new StringBuilder();
    // The WHEN MATCHED clause is left out when every column is a key, because SET would be empty.
    // For example, columns [Id, Name] with transferKeys [0] give ON (A.Id=B.Id) WHEN MATCHED THEN
    // UPDATE SET A.Name=B.Name, then INSERT (Id,Name) VALUES (B.Id,B.Name). The names are shown
    // before formatColumnName is applied.
    mergeSqlBuilder.append("MERGE ").append(table).append(" AS A USING ").append(tempTable).append(" AS B ON ")
      .append("(").append(keyStringBuilder.toString()).append(")")
      .append((valueStringBuilder.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + valueStringBuilder.toString() : ""))
      .append(" WHEN NOT MATCHED THEN INSERT (").append(tableColumnListBuilder.toString()).append(") VALUES (")
      .append(tempTableColumnListBuilder.toString()).append(");");

    return mergeSqlBuilder.toString();
  }

  @Override
  public String getDefaultServerVersion() throws Exception {
    return "10.0.0";
  }

  @Override
  public String quoteIdentifier(String ident) {
    // Closing brackets are doubled, so a]b becomes [a]]b]. Null and empty identifiers skip
    // escaping and go straight to the format.
    if (!StringUtils.isNullOrEmpty(ident)) {
      if (ident.indexOf(']') != -1) {
        ident = StringUtils.replace(ident, "]", "]]");
      }
    }

    return String.format(getIdentifierFormat(), new Object[] {ident});
  }

  /**
   * Rewrites the predicates and functions of a table query for this backend. It keeps the dialect
   * so literals are converted by the same type rules the dialect uses.
   */
  class PredicateRewriter extends ExpressionRewriter {

    private BaseDialect dialect;
    public PredicateRewriter(BaseDialect d) {
      this.dialect = d;
    }

    @Override
    protected QueryElement rewriteFunction(QueryElement element) throws Exception {
      if (element instanceof FunctionCall) {
        FunctionCall fc = (FunctionCall)element;
        // CHARINDEX gets its first two arguments swapped: CHARINDEX(col, 'x') becomes
        // CHARINDEX('x', col), keeping its name and qualifier. This requires at least two
        // arguments.
        if (StringUtils.equalsIgnoreCase(fc.getName(), "charindex")) {
          ExpressionList<Expression> allArgs = ExpressionList.of(fc.getArguments());
          Expression col = allArgs.get(0);
          allArgs.set(0, allArgs.get(1));
          allArgs.set(1, col);
          return new FunctionCall(fc.getName(), fc.getQualifier(), allArgs);
        }
      }
      return element;
    }

    @Override
    protected AbstractQueryTask rewritePredicate(AbstractQueryTask predicate) throws Exception {
      // Only comparisons are rewritten here. If rewriteComparison returns null or the same object,
      // the base class rewrites the operands instead.
      AbstractQueryTask ret = null;

      if (predicate instanceof ComparisonPredicate) {
        ComparisonPredicate comp = (ComparisonPredicate)predicate;
        ret = rewriteComparison(comp);
      }

      //return the rewrite if it was successful, otherwise check individual operands
      return (ret == null || ret == predicate) ? super.rewritePredicate(predicate) : ret;
    }

    @Override
    protected Expression rewriteOperand(Expression operand) throws Exception {

      if (operand instanceof LiteralExpression) {
        LiteralExpression le = (LiteralExpression)operand;
        if (le.hasValue() && !le.isNull()) {
          Object val = null;
          TypedValue tv = le.getValue();
          int idt = dialect.mapJdbcType(ColumnUtils.normalizeType(tv.getSqlType()));
          // 4 and 16 are the java.sql.Types codes for INTEGER and BOOLEAN. A true boolean literal
          // therefore becomes the integer literal 1, using mapJdbcType and convertValue.
          if (idt == ColumnUtils.normalizeType(4) && tv.getSqlType() == 16) { //Boolean to integer
            Boolean b = (Boolean)tv.getBoolean(false);
            val = dialect.convertValue(b, ColumnUtils.normalizeType(tv.getSqlType()));
            return new LiteralExpression(new TypedValue(idt, val, null));
          }
        }
      }

      return super.rewriteOperand(operand);
    }


    /**
     * Returns null for any function other than search. Callers read that null as "not replaced".
     */
    private FunctionCall rewriteSearchCall(FunctionCall fc) {
      if (StringUtils.equalsIgnoreCase(fc.getName(), "search")) { //Search function call
        if (fc.hasQualifier()) {
          return new FunctionCall("CONTAINS", fc.getQualifier(), packSearchArguments(ExpressionList.of(fc.getArguments())), fc.getFormatter());
        }
        else {
          return new FunctionCall("CONTAINS", packSearchArguments(ExpressionList.of(fc.getArguments())), fc.getFormatter());
        }
      }

      return null;
    }

    private ExpressionList<Expression> packSearchArguments(ExpressionList<Expression> orig) {
      // With more than two arguments, all but the last (the search string) are joined into one
      // concatenation. For example, search(a, b, 'x') becomes CONTAINS(concat(a, b), 'x'). Two or
      // fewer arguments are returned untouched.
      if (orig != null && orig.size() > 2) { //Combine all arguments except the last (the search string) into one concatenated value
        int size = orig.size();
        Expression[] tc = new Expression[size - 1];
        for (int i = 0; i < size - 1; i++)
          tc[i] = orig.get(i);

        ExpressionList el = new ExpressionList();
        ConcatExpression c = new ConcatExpression(tc);
        el.add(c);
        el.add(orig.get(size - 1));
        return el;
      }

      return orig;
    }

    private AbstractQueryTask rewriteComparison(ComparisonPredicate comp) throws Exception {
      Expression left = comp.getLeft();
      Expression right = comp.getRight();
      boolean replaceLeft = false;
      boolean replaceRight = false;
      boolean freeText = false;
      String operator = comp.getQuantifier();


      if (left instanceof FunctionCall) { //Handle LHS Freetext predicate
        left = rewriteSearchCall((FunctionCall)left);
        replaceLeft = (left != null);

        if (replaceLeft) {
          if (right instanceof LiteralExpression) {
            TypedValue tv = right.getValue();
            if (tv.getDataType() == DataType.BOOLEAN) {
              // When search() is compared with a boolean literal, the operator becomes PREDICT
              // TRUE. Comparing with false sets freeText, so the result gets wrapped in NOT.
              operator = "PREDICT TRUE"; //Force TRUE evaluation
              freeText = !tv.getBoolean(false);
            }
          }
        }
      }

      if (right instanceof FunctionCall) { //Handle RHS Freetext predicate
        right = rewriteSearchCall((FunctionCall)right);
        replaceRight = (right != null);

        if (replaceRight) {
          if (left instanceof LiteralExpression) {
            TypedValue tv = left.getValue();
            if (tv.getDataType() == DataType.BOOLEAN) {
              operator = "PREDICT TRUE"; //Force TRUE evaluation
              freeText = !tv.getBoolean(false);
            }
          }
        }
      }

      //Handle straight function to function comparison, flip side
      ComparisonPredicate overwrite = null;

      // In all three branches the operands trade sides relative to comp: the original right
      // operand is placed first and the original left operand second. The rewritten CONTAINS call
      // keeps its new form, and the operator may have changed.
      if (replaceLeft && replaceRight) {
        overwrite = new ComparisonPredicate(right, comp.getFlags(), operator, left, comp.getOptions());
      }
      else if (replaceLeft) {
        overwrite = new ComparisonPredicate(comp.getRight(), comp.getFlags(), operator, left, comp.getOptions());
      }
      else if (replaceRight) {
        overwrite = new ComparisonPredicate(right, comp.getFlags(), operator, comp.getLeft(), comp.getOptions());
      }

      // A comparison against false comes back as NOT of the rewritten predicate. A comparison with
      // no search() call returns comp unchanged.
      if (freeText && overwrite != null)
        return new NotExpression(overwrite);
      else if (freeText)
        return new NotExpression(comp);
      else if (overwrite != null)
        return overwrite;
      return comp;
    }
  }
}
