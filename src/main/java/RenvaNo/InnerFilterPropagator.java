/*
 * Walks a Feature tree and, for each table source that has joins, copies column predicates of its
 * where clause across the column equalities stated in its inner-join conditions. Blocks are split
 * into their two halves, and each leaf is first passed through ConnectionRefreshStep. Equalities
 * are then gathered from the AND conjuncts of INNER join conditions, and the where clause is
 * rebuilt: OR and NOT branches are handled one by one, and AND chains are extended until no
 * further predicate can be copied. The rebuilt predicate is always written back with setWhere,
 * even when nothing changed.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.List;

class InnerFilterPropagator extends AbstractNodeVisitor {
   public InnerFilterPropagator (AbstractNodeVisitor rewriter, List<Exception> warnings) {
      super(rewriter, warnings);
   }

   @Override
   public void visit (Node node, MetadataProvider sendr, SessionState context) throws Exception {
      // Nodes that are not Features carry no filters, so they are ignored.
      if (!(node instanceof Feature)) {
         return;
      }
      if (node instanceof Block) {
         Block input = (Block) node;
         visit (input.first(), sendr, context);
         visit (input.second(), sendr, context);
         return;
      }
      // Any Feature that is not a Block is treated as a table source here.
      FromTable source = (FromTable) node; 
      // The refresh step runs before the source check, so getSource is read after the step has had
      // its chance to set it.
      new ConnectionRefreshStep (this, errors, sendr, context).executeSafely (source);
      if (source.getSource() == null) {
         return;
      }
      ExpressionList<Binding> items = source.getJoins();
      // Without joins there are no equalities to follow, so the existing where clause is left as
      // it is.
      if (items == null || items.size() == 0) {
         return;
      }
      Predicate where = applyInnerFilters (items, source.getFilter());
      source.setWhere (where);
   }

   /**
    * Propagates the column predicates of the where clause across the
    * column equalities of the given inner join items.
    */
   private Predicate applyInnerFilters (ExpressionList<Binding> items, Predicate where) {
      // When no inner join yields a column-to-column equality, the where clause is returned as the
      // same object.
      List equivalences = collectJoinEqualities (items);
      if (equivalences.isEmpty()) {
         return where;
      }
      return pushDown (where, equivalences);
   }

   /**
    * A null clause stays null. An OR gets each side rewritten on its own, because a predicate that
    * holds in only one branch must not be copied beside the whole OR. A NOT gets its operand
    * rewritten and is wrapped again. Every other clause, including an AND, is first closed over
    * the equalities and then passed to pushDownAnd.
    */
   private static Predicate pushDown (Predicate where, List<ColumnEquality> equivalences) {
      if (where == null) {
         return null;
      }
      if (where instanceof BetweenExpression) {
         BetweenExpression starting = (BetweenExpression) where;
         if (starting.getOperator() == LogicalOperator.Or) {
            Predicate left = (Predicate) starting.getLeft();
            Predicate right = (Predicate) starting.getRight();
            left = pushDown (left, equivalences);
            right = pushDown (right, equivalences);
            return new BetweenExpression (left, LogicalOperator.Or, right);
         }
      }
      else if (where instanceof NotExpression) {
         Predicate operand = (Predicate) ((NotExpression) where).getOperand();
         operand = pushDown (operand, equivalences);
         return new NotExpression (operand);
      }
      return pushDownAnd (closeOverEqualities (where, equivalences), equivalences);
   }

   // Repeatedly copies column predicates across join equivalences until no
   // new predicates are added.
   private static Predicate closeOverEqualities (Predicate where, List<ColumnEquality> equivalences) {
      // Fixed-point loop: each pass re-collects the candidate predicates from the current tree, so
      // copies added in one pass can be copied again in the next. Example: where a.x = 5 with join
      // a.x = b.y, where match maps a.x to b.y. Pass one adds b.y = 5, giving (a.x = 5 AND b.y =
      // 5). Pass two finds a predicate on each of those columns already and stops.
      Predicate current = where;
      boolean changed = true;
      while (changed) {
         changed = false;
         List<ComparisonPredicate> memberships = new ArrayList<ComparisonPredicate>();
         collectInPredicates (current, memberships);
         for (ColumnEquality equivalence : equivalences) {
            for (ComparisonPredicate membership : memberships) {
               ColumnNode column = (ColumnNode) membership.getLeft();
               Expression list = membership.getRight();
               // match yields the column a predicate on this column should be copied to, or null
               // when the equality does not involve it.
               ColumnNode other = equivalence.match (column);
               if (other == null) {
                  continue;
               }
               // The copy keeps the original operator and right-hand value, and uses a clone of
               // the target column so that the new node does not share its column with the join
               // condition.
               ComparisonPredicate copy = new ComparisonPredicate ((ColumnNode) other.clone(), membership.getOperator(), null, list, false);
               // containsEquality matches on the left column alone, so a column that already has
               // any predicate gets no copy. Each column therefore receives at most one added
               // predicate, which is what lets the loop end.
               if (!containsEquality (current, copy)) {
                  current = (current == null) ? copy : new BetweenExpression (current, LogicalOperator.And, copy);
                  changed = true;
               }
            }
         }
      }
      return current;
   }

   private static Predicate pushDownAnd (Predicate where, List<ColumnEquality> equivalences) {
      // Both halves of an AND are rewritten; when neither changes, the original instance is
      // returned rather than a new node.
      if (where instanceof BetweenExpression) {
         BetweenExpression starting = (BetweenExpression) where;
         if (starting.getOperator() == LogicalOperator.And) {
            Predicate left = (Predicate) starting.getLeft();
            Predicate right = (Predicate) starting.getRight();
            left = pushDownAnd (left, equivalences);
            right = pushDownAnd (right, equivalences);
            if (left == starting.getLeft() && right == starting.getRight()) {
               return where;
            }
            return new BetweenExpression (left, LogicalOperator.And, right);
         }
         if (starting.getOperator() == LogicalOperator.Or) {
            // OR and NOT found inside an AND chain are routed back to pushDown, so each of their
            // branches gets its own closure.
            return pushDown (where, equivalences);
         }
      }
      else if (where instanceof NotExpression) {
         return pushDown (where, equivalences);
      }
      return where;
   }

   // Collects the column-to-column equalities (=) found in the AND conjuncts
   // of the conditions of inner joins.
   private static List<ColumnEquality> collectJoinEqualities (ExpressionList<Binding> items) {
      // Only INNER joins contribute; every other join type is skipped.
      List<ColumnEquality> equivalences = new ArrayList<ColumnEquality>();
      for (Binding item : items) {
         if (item.getJoinType() != JoinType.INNER) {
            continue;
         }
         collectEqualityPairs (item.getCondition(), equivalences);
      }
      return equivalences;
   }

   private static void collectEqualityPairs (Predicate node, List<ColumnEquality> results) {
      if (node == null) {
         return;
      }
      if (node instanceof ComparisonPredicate) {
         ComparisonPredicate leaf = (ComparisonPredicate) node;
         // A pair is kept only for an EQUAL between two ColumnNodes that both have definitions.
         // Two sides with the same position, compared case-insensitively, relate a column to
         // itself and are skipped.
         if (leaf.getOperator() != FilterOperator.EQUAL) {
            return;
         }
         if (!(leaf.getLeft() instanceof ColumnNode) || (!(leaf.getRight() instanceof ColumnNode))) {
            return;
         }
         ColumnNode left = (ColumnNode) leaf.getLeft();
         ColumnNode right = (ColumnNode) leaf.getRight();
         if (left.getDefinition() == null || right.getDefinition() == null) {
            return;
         }
         if (StringUtils.equalsIgnoreCase (left.getDefinition().getPosition(), right.getDefinition().getPosition())) {
            return;
         }
         results.add (new ColumnEquality (left, right));
         return;
      }
      if (node instanceof BetweenExpression) {
         BetweenExpression combo = (BetweenExpression) node;
         // Descent follows only AND; an OR or other connective in a join condition yields no
         // equalities from that subtree.
         if (combo.getOperator() != LogicalOperator.And) {
            return;
         }
         collectEqualityPairs ((Predicate) combo.getLeft(), results);
         collectEqualityPairs ((Predicate) combo.getRight(), results);
         return;
      }
   }

   // Collects the column predicates against a literal or an in-list within `where',
   // without descending into Or subtrees.
   private static void collectInPredicates (Predicate where, List<ComparisonPredicate> memberships) {
      if (where == null) {
         return;
      }
      if (where instanceof ComparisonPredicate) {
         ComparisonPredicate single = (ComparisonPredicate) where;
         // The left side must be a column with a definition. Any operator against a
         // LiteralExpression qualifies, for example col > 3; against a ConcatExpression only IN
         // and NOT IN qualify. All other shapes are ignored.
         if (!(single.getLeft() instanceof ColumnNode) || (((ColumnNode) single.getLeft()).getDefinition() == null)) {
            return;
         }
         if (single.getRight() instanceof LiteralExpression) {
            memberships.add (single);
            return;
         }
         if (single.getOperator() != FilterOperator.IN && single.getOperator() != FilterOperator.NOT_IN) {
            return;
         }
         if ((single.getRight() instanceof ConcatExpression)) {
            memberships.add (single);
         }
         return;
      }
      if ((where instanceof BetweenExpression)) {
         BetweenExpression combo = (BetweenExpression) where;
         // OR subtrees are not searched, so a predicate under an OR is never copied from the
         // enclosing AND chain.
         if (combo.getOperator() != LogicalOperator.And) {
            return;
         }
         collectInPredicates ((Predicate) combo.getLeft(), memberships);
         collectInPredicates ((Predicate) combo.getRight(), memberships);
      }
   }

   // Return true when `left' and `right' refer to the same column (same alias + same position).
   protected static boolean sameColumn (ColumnNode left, ColumnNode right) {
      // A column without a definition or position never matches, even when it is the same node.
      if (left == null || right == null) {
         return false;
      }
      if (!StringUtils.equalsIgnoreCase (left.getTableAlias(), right.getTableAlias())) {
         return false;
      }
      String first = left.getDefinition() != null ? left.getDefinition().getPosition() : null;
      String second = right.getDefinition() != null ? right.getDefinition().getPosition() : null;

      if (first == null || second == null) {
         return false;
      }
      return StringUtils.equalsIgnoreCase (first, second);
   }

   /**
    * Compares only the left-hand column of each comparison, ignoring operator and value, and
    * searches both sides of any BetweenExpression whatever its operator. A comparison whose left
    * side is not a column counts as no match.
    */
   private static boolean containsEquality (Predicate where, ComparisonPredicate needle) {
     if (where == null) {
         return false;
      }
      if (where instanceof ComparisonPredicate) {
         ComparisonPredicate existing = (ComparisonPredicate) where;
         if (!(existing.getLeft() instanceof ColumnNode)) {
            return false;
         }
         return sameColumn ((ColumnNode) existing.getLeft(), (ColumnNode)needle.getLeft());
      }
      if (where instanceof BetweenExpression) {
         BetweenExpression combo = (BetweenExpression) where;
         return containsEquality ((Predicate)combo.getLeft(), needle)
            || containsEquality ((Predicate)combo.getRight(), needle);
      }
      return false;
   }
}
