/*
 * Turns a call to CURTIME or CURRENT_TIME with no arguments into DATE_FORMAT over
 * CURRENT_TIMESTAMP with the pattern %H:%i:%s. rewrite casts without checking, so it relies on
 * matches having accepted the column first.
 */
package RenvaNo;

final class DateFormatRewriter implements FunctionRewriter {
  /**
   * One argument list, built once in the static block and shared by every rewritten column.
   */
  private static final CloneableList<Expression> functions = new CloneableList<Expression>();

  static {
    functions.add(new ExpressionColumn("CURRENT_TIMESTAMP", new CloneableList<Expression>()));
    functions.add(new LiteralExpression(new TypedValue(DataType.STRING, "%H:%i:%s")));
  }

  @Override
  public Expression rewrite(NamedSchemaElement column) throws Exception {
    ExpressionColumn e = (ExpressionColumn)column;

    // The original title is carried over only for a nullable column.
    if (e.isNullable()) {
      return new ExpressionColumn("DATE_FORMAT", e.getTitle(), functions);
    } else {
      return new ExpressionColumn("DATE_FORMAT", functions);
    }
  }

  @Override
  public boolean matches(NamedSchemaElement column) {
    if (!(column instanceof ExpressionColumn)) {
      return false;
    }
    ExpressionColumn e = (ExpressionColumn)column;

    return (StringUtils.equalsIgnoreCase("CURTIME", e.getName()) || StringUtils.equalsIgnoreCase("CURRENT_TIME", e.getName()))
    && 0 == e.getArguments().size();
  }
}
