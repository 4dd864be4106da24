/*
 * Splits a SELECT over certain SOAP tables into one query per value of an IN filter. When the
 * connection's Schema property is SOAP, rewrite registers the columns each table needs.
 * expandSelect then uses findBinding to look in the WHERE clause for a column IN (list) test on
 * each of those columns. Every listed value yields a clone of the root command with that column
 * assigned to the single value, and each clone keeps the root holder's id, name and description. A
 * null result means nothing was split.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;

public class SoapSelectRewriter implements QuerySlicer {
    /**
     * Maps a lowercase table name to the column names whose IN lists are split; registerColumns
     * fills it.
     */
    protected Hashtable<String, String[]> requiredColumns = new Hashtable<String, String[]>();

    @Override
    public ResultHolder[] rewrite(ClientConnection conn, ResultHolder rootHolder) throws ServiceException {
        if (StringUtils.equals(conn.getProperty("Schema"), "SOAP")) {
            // Registering on each call just overwrites the same three keys.
            registerColumns();
            return expandSelect(rootHolder);
        }

        return null;
    }

    private void registerColumns() {
        requiredColumns.put("attachments", new String[]{"itemid"});
        requiredColumns.put("versions", new String[]{"file"});
        requiredColumns.put("views", new String[]{"list", "id"});
    }

    private ResultHolder[] expandSelect(ResultHolder rootHolder) throws ServiceException {
        // Only SELECT commands are split; anything else gives null.
        if (rootHolder == null || rootHolder.getConnection() == null || rootHolder.getConnection().getOperation() != SqlDialect.SELECT) {
            return null;
        }

        InsertStatement stmt = rootHolder.getConnection().getFeature();
        // Lowercased so the lookup matches the lowercase keys whatever casing the query uses.
        String tableName = stmt.getTableName().toLowerCase();
        Predicate wherePred = stmt.getWhereClause();
        ArrayList<ResultHolder> expandedHolders = new ArrayList<ResultHolder>();
        // A listed table with a WHERE clause returns an array even when no column matches, and in
        // that case the array is empty rather than null.
        if (requiredColumns.containsKey(tableName) && wherePred != null) {
            String[] requiredColNames = requiredColumns.get(tableName);
            // Each required column is handled on its own, and every clone starts from the root
            // command. For views with list IN (a, b) and id IN (x), the result holds three
            // holders: two with list set and one with id set.
            for (String col : requiredColNames) {
                ComparisonPredicate predicate = findBinding(wherePred, col);
                if (predicate == null) {
                    continue;
                }

                NamedSchemaElement columnRef = (NamedSchemaElement)predicate.getLeft();
                ConcatExpression values = (ConcatExpression)predicate.getRight();
                Expression[] assignedValues = values.getOperands();
                for (int i = 0; i < assignedValues.length; ++i) {
                    // Cloned per value so each assignment changes only its own command.
                    QueryCommand newCmd = (QueryCommand) rootHolder.getConnection().clone();
                    ColumnAssigner colAssigner = new ColumnAssigner(columnRef, assignedValues[i]);
                    try {
                        colAssigner.assign(newCmd);
                    } catch(Exception ex) {
                        throw ExceptionConverter.wrap(ex);
                    }

                    expandedHolders.add(new ResultHolder(
                            newCmd,
                            rootHolder.getId(),
                            rootHolder.getName(),
                            rootHolder.getDescription()));
                }
            }

            return expandedHolders.toArray(new ResultHolder[0]);
        }

        return null;
    }

    private ComparisonPredicate findBinding(Predicate root, String name) {
        // A match needs a plain column with exactly the given name on the left, IN as the
        // operator, and a value list on the right.
        if (root instanceof ComparisonPredicate) {
            ComparisonPredicate compPred = (ComparisonPredicate)root;
            if (compPred.getLeft() instanceof ColumnReference && compPred.getOperator() == FilterOperator.IN &&
                    compPred.getRight() instanceof ConcatExpression &&
                    StringUtils.equals(((ColumnReference)compPred.getLeft()).getName(), name)) {
                return compPred;
            }
        } else if (root instanceof BetweenExpression) {
            BetweenExpression betweenExpr = (BetweenExpression)root;
            if (betweenExpr.getLeft() instanceof Predicate) {
                ComparisonPredicate p1 = findBinding((Predicate)betweenExpr.getLeft(), name);
                if (p1 != null) {
                    return p1;
                }
            }

            if (betweenExpr.getRight() instanceof Predicate) {
                ComparisonPredicate p2 = findBinding((Predicate)betweenExpr.getRight(), name);
                if (p2 != null) {
                    return p2;
                }
            }
        }

        return null;
    }
}
