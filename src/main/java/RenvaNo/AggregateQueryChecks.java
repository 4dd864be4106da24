package RenvaNo;

/**
 * Static checks on parsed queries: aggregate calls in column lists, joins over
 * several tables, aggregate-only column lists and join trees.
 */
public class AggregateQueryChecks {

    /**
     * Determines whether any column contains an aggregate function call.
     *
     * @param columns the column expressions to inspect
     * @return true if any column contains an aggregate function call
     */
    public static boolean containsAggregate(CloneableList<NamedSchemaElement> columns) {
        boolean result = false;
        for (NamedSchemaElement col : columns) {
            if (hasAggregate(col)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Recursively inspects an expression tree for aggregate function calls.
     * Uses {@link FunctionNames#isAggregateFunction(String)} to determine whether a
     * function name is an aggregate. Also recurses into function arguments
     * to find nested aggregates.
     *
     * @param expr the expression to inspect
     * @return true if an aggregate function call is found
     */
    public static boolean hasAggregate(Expression expr) {
        boolean result = false;
        // Only ExpressionColumn nodes are examined. Any other expression type, including null,
        // gives false without descending further.
        if (expr instanceof ExpressionColumn) {
            ExpressionColumn fc = (ExpressionColumn) expr;
            CloneableList args = fc.getArguments();
            String funcName = fc.getName();

            // An aggregate name returns true without looking at its arguments, so an aggregate
            // nested inside another is never inspected separately.
            if (FunctionNames.isAggregateFunction(funcName)) {
                result = true;
            } else {
                for (Object arg : args) {
                    // Arguments are cast to Expression, so a list element of any other type throws
                    // ClassCastException.
                    if (hasAggregate((Expression) arg)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Determines whether any column contains a function call.
     *
     * @param columns the column expressions
     * @return true if any column has a function call
     */
    public static boolean containsFunctionCall(CloneableList<NamedSchemaElement> columns) {
        boolean result = false;
        for (NamedSchemaElement col : columns) {
            if (FunctionNames.isFunctionCall(col)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Checks whether any column passes {@link #isDeterministic(Expression)}.
     *
     * @param columns the column expressions
     * @return true if any column passes the check
     */
    public static boolean anyHasAggregate(CloneableList<NamedSchemaElement> columns) {
        boolean result = false;
        for (NamedSchemaElement col : columns) {
            // The test applied per column is isDeterministic, and the loop stops at the first
            // column that passes.
            if (isDeterministic(col)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Checks whether the expression is a call to a function accepted by
     * {@link FunctionNames#isDeterministicFunction(String)}, or has an aggregate
     * call among its arguments.
     *
     * @param expr the expression to check
     * @return true if the check succeeds
     */
    public static boolean isDeterministic(Expression expr) {
        boolean result = false;
        if (expr instanceof ExpressionColumn) {
            ExpressionColumn fc = (ExpressionColumn) expr;
            CloneableList args = fc.getArguments();
            String funcName = fc.getName();

            if (FunctionNames.isDeterministicFunction(funcName)) {
                result = true;
            } else {
                for (Object arg : args) {
                    // Arguments are tested with hasAggregate, not isDeterministic. A deterministic
                    // call nested in an argument therefore does not count by itself.
                    if (hasAggregate((Expression) arg)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks if a FROM clause has more than one table.
     *
     * @param fromClause the FROM clause
     * @return true if FROM has more than one table
     */
    protected static boolean isMultiTableJoin(InsertStatement fromClause) {
        boolean result = false;
        // Only a FromTable is counted; any other argument type gives false. A FromTable with
        // exactly one table also gives false.
        if (fromClause instanceof FromTable) {
            FromTable ft = (FromTable) fromClause;
            result = ft.getTables().size() > 1;
        }
        return result;
    }

    /**
     * Determines whether a query block without grouping has at least one aggregate
     * over a wildcard argument (or a table reference with no real table) and no other
     * columns. SUM, COUNT and COUNT_BIG calls make the result false.
     *
     * @param query the query block
     * @return true if the query matches
     */
    protected static boolean isSingleAggregateQuery(InsertStatement query) {
        boolean result = true;
        // Any GROUP BY entry rules the query out, whatever its columns are.
        if (query.getGroupBy().size() > 0) {
            result = false;
        } else {
            boolean hasNonConstant = false;
            boolean hasOnlyAggregates = false;
            for (NamedSchemaElement col : query.getColumns()) {
                if (col instanceof ExpressionColumn) {
                    ExpressionColumn fc = (ExpressionColumn) col;
                    String fname = fc.getName();
                    // Names are upper-cased before comparing, so sum, Count or count_big also end
                    // the check at once. Columns after that one are never looked at.
                    if (StringUtils.isEqual("SUM", StringUtils.toUpperCase(fname)) ||
                            StringUtils.isEqual("COUNT", StringUtils.toUpperCase(fname)) ||
                            StringUtils.isEqual("COUNT_BIG", StringUtils.toUpperCase(fname))) {
                        return false;
                    } else if (FunctionNames.isAggregateFunction(fname)) {
                        CloneableList argList = fc.getArguments();
                        // An aggregate with no arguments records nothing. For example, a lone
                        // MAX() leaves hasOnlyAggregates false and the result false.
                        if (argList.size() > 0) {
                            // Only the first argument decides. A wildcard counts for the result;
                            // anything else counts against it.
                            if (argList.get(0) instanceof WildcardExpression) {
                                hasOnlyAggregates = true;
                            } else {
                                hasNonConstant = true;
                            }
                        }
                    }
                } else if (col instanceof TableReference) {
                    // A table reference counts only when there is no FROM clause or the table name
                    // is the NO_TABLE_QUERY_TABLE marker.
                    if ((null != query.getFrom())
                            && !StringUtils.isEqual("NO_TABLE_QUERY_TABLE", query.getTableName())) {
                        // reference to a real table: nothing to record
                    } else {
                        hasOnlyAggregates = true;
                    }
                } else {
                    hasNonConstant = true;
                }
            }
            // At least one qualifying column is required and no disqualifying one. An empty column
            // list therefore gives false.
            if (hasNonConstant || !hasOnlyAggregates) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks whether the table is nested, directly or through the tables joined to it.
     *
     * @param joinTable the table to check
     * @return true if a nested table is found
     */
    protected static boolean isNestedJoin(Principal joinTable) {
        boolean result = false;
        // Returns at the first nested table found while walking the getJoin chain. A nested
        // table's own contents are not walked here.
        if (joinTable.isNested()) {
            result = true;
        } else if (joinTable.hasJoin()) {
            result = isNestedJoin(joinTable.getJoin().getTable());
        }
        return result;
    }

    /**
     * Checks a join tree: each join condition must be absent or compare columns of the
     * two joined tables, a joined table that has its own join must use the same join
     * type, and the check is repeated on nested and joined tables.
     *
     * @param join the top-level table
     * @return true if the join tree passes the check
     */
    protected static boolean isJoinOrderValid(Principal join) {
        boolean result = false;
        boolean validLeft = true;
        // The nested part is validated first. If it fails, the joins at this level are not
        // examined.
        if (join.isNested()) {
            validLeft = isJoinOrderValid(join.getNested());
        }
        if (validLeft) {
            if (!join.hasJoin()) {
                result = true;
            } else {
                Binding joinSpec = join.getJoin();
                Principal leftTable = join;
                // With a nested left side, the condition is matched against the table that
                // findLeftmostTable returns for the nested table, not against join itself.
                if (join.isNested()) {
                    leftTable = findLeftmostTable(join.getNested());
                }
                Principal rightTable = findRightmostTable(joinSpec.getTable());

                // A join with no condition passes this part of the check.
                boolean isSelfJoin = (isSelfJoinCondition(joinSpec.getCondition(), leftTable, rightTable)
                        || null == joinSpec.getCondition());
                boolean isSimpleJoin = true;
                // When the right table starts a further join, that join must have the same join
                // type as this one. Otherwise the whole tree fails.
                if (rightTable.hasJoin()) {
                    isSimpleJoin = joinSpec.getJoinType() == rightTable.getJoin().getJoinType();
                }
                result = isSelfJoin && isSimpleJoin;
                if (result) {
                    // Recursing on rightTable checks every following join in the chain in turn.
                    result = isJoinOrderValid(rightTable);
                }
            }
        }
        return result;
    }

    /**
     * Checks whether the predicate is a column comparison between the two tables,
     * matched by alias or by name, in either direction.
     *
     * @param joinPredicate the join predicate expression
     * @param leftTable the left table
     * @param rightTable the right table
     * @return true if the predicate compares columns of the two tables
     */
    protected static boolean isSelfJoinCondition(AbstractQueryTask joinPredicate,
            Principal leftTable, Principal rightTable) {
        boolean result = false;
        // The column-comparison test must succeed before both sides are cast to ColumnNode.
        if (joinPredicate instanceof ComparisonPredicate && TreeUtils.isColumnComparison(joinPredicate)) {
            ColumnNode lCol = (ColumnNode)((ComparisonPredicate)joinPredicate).getLeft();
            ColumnNode rCol = (ColumnNode)((ComparisonPredicate)joinPredicate).getRight();

            // match1 and match2 compare aliases in either order; match3 and match4 compare table
            // names in either order. Any one of them is enough, so differing aliases still pass
            // when the names line up.
            boolean match1 = StringUtils.isEqual(leftTable.getAlias(), lCol.getQualifier())
                    && StringUtils.isEqual(rightTable.getAlias(), rCol.getQualifier());
            boolean match2 = StringUtils.isEqual(leftTable.getAlias(), rCol.getQualifier())
                    && StringUtils.isEqual(rightTable.getAlias(), lCol.getQualifier());
            boolean match3 = StringUtils.isEqual(leftTable.getName(), lCol.getTable().getName())
                    && StringUtils.isEqual(rightTable.getName(), rCol.getTable().getName());
            boolean match4 = StringUtils.isEqual(leftTable.getName(), rCol.getTable().getName())
                    && StringUtils.isEqual(rightTable.getName(), lCol.getTable().getName());
            result = match1 || match2 || match3 || match4;
        }
        return result;
    }

    /**
     * Checks that the join condition and the conditions of all following joins are
     * column comparisons. A missing join counts as simple.
     *
     * @param binding the join specification to check
     * @return true if the join specification is simple
     */
    protected static boolean isJoinSpecSimple(Binding binding) {
        boolean result = true;
        // A null binding marks the end of the chain and counts as simple.
        if (null != binding) {
            result = TreeUtils.isColumnComparison(binding.getCondition());
            if (result) {
                // Each condition must be a column comparison. The check continues through the
                // joined table's own join.
                result = isJoinSpecSimple(binding.getTable().getJoin());
            }
        }
        return result;
    }

    /**
     * Follows the chain of joins from the table to its last joined table.
     *
     * @param join the table to start from
     * @return the last table in the chain
     */
    private static Principal findLeftmostTable(Principal join) {
        Principal result = join;
        // Follows getJoin only; nested tables along the way are not entered.
        if (join.hasJoin()) {
            result = findLeftmostTable(join.getJoin().getTable());
        }
        return result;
    }

    /**
     * Follows nested tables down to the innermost one.
     *
     * @param join the table to start from
     * @return the innermost nested table
     */
    private static Principal findRightmostTable(Principal join) {
        Principal result = join;
        // Follows getNested only; joins along the way are not followed.
        if (join.isNested()) {
            result = findRightmostTable(join.getNested());
        }
        return result;
    }
}
