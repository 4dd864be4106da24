/*
 * Rebinds column references in a query to the table principals collected from its FROM clause,
 * descending into subqueries. visit handles the statement nodes it is given: it splits blocks into
 * their two sides, refreshes the statement, then passes it to rewriteSelect with an AliasReplacer.
 * rewriteSelect rewrites the select list, each join target and condition, WHERE, HAVING, GROUP BY
 * and ORDER BY, and writes the updated pieces back onto the statement. The replacer points each
 * qualified column at the collected principal whose qualified name matches. It also rewrites
 * parenthesised subqueries in place through rewriteSelect.
 */
package RenvaNo;

import java.util.List;

final class SubqueryRewriter extends AbstractNodeVisitor {
    /**
     * A shared filter passed to FunctionNames.collect when gathering the principals used as
     * rebinding targets.
     */
    private static final NodeFilter ALWAYS_TRUE = new TableNodeTransformer(true);

	public SubqueryRewriter(AbstractNodeVisitor parent, List<Exception> exceptions) {
		super(parent, exceptions);
	}

    @Override
	public void visit(Node node, MetadataProvider connection, SessionState state) throws Exception {
		// Nodes other than statements are ignored. The Block check comes after this one, so a
		// block must also be a statement to reach the split.
		if (!(node instanceof InsertStatement)) {
			return;
		}

		if (node instanceof Block) {
			Block block = (Block)node;
			visit(block.getLeft(), connection, state);
			visit(block.getRight(), connection, state);
			return;
		}

		FromTable fromTable = (FromTable)node;
		ConnectionRefreshStep flushStep = new ConnectionRefreshStep(this, exceptions, connection, state);
		// The refresh runs before the FROM check, so statements without a FROM are still
		// refreshed.
		flushStep.executeSafely(fromTable);

		if (fromTable.getFrom() == null) {
			return;
		}

		// Principals are gathered once per statement; the replacer matches column sources against
		// them by qualified name.
		ExpressionList<Principal> aliases = FunctionNames.collect(fromTable, ALWAYS_TRUE);
		AliasReplacer replacer = new AliasReplacer(aliases, fromTable.getSelectItems(), this, connection);
		rewriteSelect(fromTable, replacer, connection);
	}

    private void rewriteSelect(FromTable fromTable, AliasReplacer replacer, MetadataProvider connection) {
        ExpressionList<NamedSchemaElement> select = fromTable.getSelectItems();
		ExpressionList<NamedSchemaElement> updatedItems = new ExpressionList<NamedSchemaElement>();

		for (int i = 0; i < select.size(); ++i) {
			NamedSchemaElement selectItem = select.get(i);

			// Column nodes are kept as they are, but if their own query is a statement with a
			// FROM, it is rewritten first with the same replacer.
			if (selectItem instanceof ColumnNode) {
				InsertStatement order = selectItem.getParent() == null ? null : selectItem.getParent().getQuery();
				if (order instanceof FromTable && order.getFrom() != null) {
					rewriteSelect((FromTable)order, replacer, connection);
				}

				updatedItems.add(selectItem);
			} else {
				updatedItems.add((NamedSchemaElement)TreeUtils.replace(selectItem, null, replacer));
			}
		}

		fromTable.setSelectItems(updatedItems);
		Principal tableName = fromTable.getFrom();
		// Walks the binding chain; each step moves to the first binding of the current target.
		Binding jt = tableName.getFirst();

		while (jt != null) {
			Predicate updatedExpr = jt.getCondition();
			Principal t = jt.getTarget();

			// A subquery target is rewritten as a throwaway statement with an empty select list
			// and the subquery as its FROM. Errors go to the exceptions list so the walk
			// continues.
			if (t.isSubquery()) {
				FromTable subQuery = new FromTable(null);
				subQuery.setSelectItems(new ExpressionList<NamedSchemaElement>());
				subQuery.setFrom(t.getSubqueryName());

				try {
					visit(subQuery, connection, SessionState.of(subQuery));
				} catch (Exception ex) {
					exceptions.add(ex);
				}

				// Reference comparison: only a changed FROM rebuilds the principal, which keeps
				// the name, alias and columns and clears block, role and claim.
				if (t.getSubqueryName() != subQuery.getFrom()) {
					t = Principal.of(null, null, t.getName())
					    .withAlias(t.getAlias())
						.withColumns(t.getFirst())
						.withSubquery(subQuery.getFrom())
						.withBlock(null)
						.withRole(null)
						.withClaim(null)
						.build();
				}
			}

			// A new binding replaces the old one inside the FROM tree, and jt now refers to the
			// new one, which the condition step below relies on.
			if (t != jt.getTarget()) {
				Binding oj = jt;
				jt = new Binding(jt.getKind(), t, jt.getCondition(), jt.getFirst(),
					jt.getSecond());
				tableName = TreeUtils.replace(tableName, oj, jt);
			}

			updatedExpr = (Predicate)TreeUtils.replace(updatedExpr, null, replacer);
			// A changed condition needs a second replacement of the current binding in the tree.
			if (updatedExpr != jt.getCondition()) {
				tableName = TreeUtils.replace(tableName, jt, new Binding(jt.getKind(),
					jt.getTarget(), (AbstractQueryTask) updatedExpr, jt.getFirst(), jt.getSecond()));
			}

			jt = t.getFirst();
		}

		fromTable.setFrom(tableName);
		if (fromTable.getWhereClause() != null) {
			fromTable.setWhereClause((Predicate)TreeUtils.replace(fromTable
					.getWhereClause(), null, replacer));
		}

		if (fromTable.getHaving() != null) {
			// withClause changes this replacer in place and returns it. The clause set for HAVING,
			// GROUP BY or ORDER BY therefore stays set for any later use of the same instance,
			// including calls that receive it afterwards.
			fromTable.setHaving((Predicate)TreeUtils.replace(fromTable.getHaving(),
					null, replacer.withClause(ClauseType.HAVING)));
		}

		ExpressionList<Expression> groupBy = fromTable.getGroupBy();
		for (int i = 0; i < groupBy.size(); ++i) {
			Expression expr = groupBy.get(i);
			Expression updatedExpr = TreeUtils.replace(expr, null, replacer.withClause(ClauseType.GROUPBY));
			if (updatedExpr != expr) {
				groupBy.set(i, updatedExpr);
			}
		}
		fromTable.setGroupBy(groupBy, fromTable.getGroupByMode());

		ExpressionList<OrderByItem> orders = fromTable.getOrderItems();
		for (int i = 0; i < orders.size(); ++i) {
			OrderByItem order = orders.get(i);
			Expression expr = TreeUtils.replace(order.getExpression(), null, replacer.withClause(ClauseType.ORDERBY));
			if (expr != order.getExpression()) {
				// Items are rebuilt only when the expression changed, keeping the direction, null
				// ordering and alias.
				orders.set(i, new OrderByItem(expr, order.getDirection(), order.getNulls(), order.getAlias()));
			}
		}
		fromTable.setOrderItems(orders);
	}

	class AliasReplacer implements ExpressionReplacer {
		private final ExpressionList<Principal> aliases;
		private final ExpressionList<NamedSchemaElement> selectItems;
		private ClauseType clause = ClauseType.NONE;
		SubqueryRewriter outer;
		MetadataProvider context;

		public AliasReplacer(ExpressionList<Principal> aliases,
				ExpressionList<NamedSchemaElement> selectItems, SubqueryRewriter outer,
				MetadataProvider context) {
			this.aliases = aliases;
			this.selectItems = selectItems;
			this.outer = outer;
			this.context = context;
		}

		public AliasReplacer withClause(ClauseType clause) {
			this.clause = clause;
			return this;
		}

        @Override
		public boolean shouldReplace(Expression syntaxNode, Expression container) {
			// A parenthesised subquery is always handed to replace, which rewrites it in place.
			if (syntaxNode instanceof ParenExpression && ((ParenExpression) syntaxNode).getInner() instanceof FromTable) {
				return true;
			}

			boolean isColumn = syntaxNode instanceof ColumnReference &&
					((ColumnReference)syntaxNode).getSource() != null;
			if (!isColumn) {
				return false;
			}

			Principal t = ((ColumnReference)syntaxNode).getSource();
			// References qualified with a catalog or schema are left untouched.
			if (t.getCatalog() != null || t.getSchema() != null) {
                return false;
			}

			if (clause == ClauseType.ORDERBY || clause == ClauseType.GROUPBY ||
					clause == ClauseType.HAVING) {
				boolean nativeColumn = false;
				ColumnReference colRef = (ColumnReference)syntaxNode;

				for (NamedSchemaElement column : selectItems) {
					if (!column.isVisible()) {
						continue;
					}

					if (StringUtils.equals(column.getTitle(), colRef.getName()) &&
							colRef.getSource() == null) {
						nativeColumn = true;
						break;
					}
				}

				if (nativeColumn) {
                    return false;
                }
			}

			return true;
		}

		@Override
		public Expression replace(Expression syntaxNode, Expression container) {
			if (syntaxNode instanceof ParenExpression) {
				outer.rewriteSelect((FromTable) ((ParenExpression) syntaxNode).getInner(), this, context);
				return syntaxNode;
			}

			ColumnReference column = (ColumnReference)syntaxNode;
			Principal selected = null;

			// The first principal whose qualified name equals the column's source name, ignoring
			// case, wins; with no match the column is returned unchanged.
			for (Principal t : aliases) {
				if (StringUtils.equalsIgnoreCase(column.getSource().getQualifiedName(), t.getQualifiedName())) {
                    selected = t;
                    break;
				}
			}

			if (selected == null) {
                return column;
            }

			// The rebuilt column keeps its format when it has one.
			if (column.hasFormat()) {
				return new ColumnNodeBuilder().from(column).withSource(selected).withFormat(column.getFormat()).build();
			}

			return new ColumnNodeBuilder().from(column).withSource(selected).build();
		}
	}
}
