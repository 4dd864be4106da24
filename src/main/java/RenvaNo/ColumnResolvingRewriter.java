package RenvaNo;

import java.util.Iterator;
import java.util.List;

/**
 * Rewrites the query so that all column references are bound to their source tables.
 */
final class ColumnResolvingRewriter extends AbstractNodeVisitor
{
    /**
     * Initializes the visitors.
     * 
     * @param visitor
     *            primary visitor class.
     * @param errors
     *            error list.
     */
    public ColumnResolvingRewriter(AbstractNodeVisitor visitor, List<Exception > errors)
    {
        super(visitor, errors);
    }
    
    /**
     * Resolves all references to derived tables.
     */
    private Principal rewriteSubquery(Principal source, MetadataProvider schema)
        throws Exception
    {
        // Only derived tables are rewritten. Any other source is returned as the same instance.
        if (!source.isSubquery()) return source;

        // The derived table's source is wrapped in a temporary select with an empty column list,
        // so rewriteNode can bind the columns inside it.
        FromTable select = new FromTable(null);
        select.setColumns(new CloneableList<NamedSchemaElement > ());
        select.setSource(source.getSubquerySource());

        rewriteNode(select, schema, SessionState.create(select));

        Principal newSource = select.getSource();

        // A new principal is built only when the source changed, so callers can detect a change by
        // identity.
        if (newSource != source.getSubquerySource())
        {
            // The rebuilt principal keeps name, alias and join, but clears feature, claim, role
            // and sync spec.
            return Principal.create(null, null, source.getName())
                .alias(source.getAlias())
                .join(source.getJoin())
                .source(newSource)
                .feature((Feature)null)
                .claim((Claim)null)
                .role((Role)null)
                .syncSpec((SyncSpec)null)
                .build();
        }

        return source;
    }

    @Override    
    public void rewriteNode(Node node, MetadataProvider schema, SessionState sessionState)
        throws Exception
    {
        // Only Feature nodes are rewritten. Any other node is left unchanged.
        if (!(node instanceof Feature))
        {
            return;
        }

        // Both halves of a block are rewritten with the same session state. The block itself is
        // not marked or checked as processed.
        if (node instanceof Block)
        {
            rewriteNode(((Block)node).getLeft(), schema, sessionState);
            rewriteNode(((Block)node).getRight(), schema, sessionState);
            return;
        }
        
        // A node already processed in this session is skipped, so each select is rewritten at most
        // once.
        if (TreeUtils.isProcessed(node, sessionState)) return;

        new ConnectionRefreshStep(this, errors, schema, sessionState).executeSafely(node);
        
        // find all sources covered by the query.        
        CloneableList<Principal > allSources = FunctionNames.findSources(node, TreeUtils.DEFAULT_SCOPE);

        // if no sources then assume that all names must be new value expressions.
        if (allSources.size() == 0)
        {
            return;
        }
        
        // Any non-block Feature that has sources is assumed to be a FromTable.
        FromTable select = (FromTable)node;

        // all column expressions in the select list.
        CloneableList<NamedSchemaElement> columns = select.getColumns();

        // select list columns that have aliases.
        CloneableList<NamedSchemaElement> newColumns = new CloneableList<NamedSchemaElement>();
           
        // creates a class to resolve unbound columns.
        ColumnResolver resolver = new ColumnResolver();

        // bind all column expressions in the select list.
        resolver.setClause(ClauseType.COLUMNS);
        resolver.setSchema(schema);
        resolver.setSources(allSources);

        // length is kept by hand because star expansion grows the list during the loop.
        int length = select.getColumns().size();

        for (int ii = 0; ii < length; ii++)
        {
            NamedSchemaElement column = columns.get(ii);

            // Aliases are recorded before the bound check, so later clauses see every aliased
            // column, whether bound or not.
            if (column.hasAlias())
            {
                newColumns.add(column);
            }
            
            // skip columns already bound to a table.
            if (column.getTable() != null)
            {                    
                continue;
            }
            
            // resolve expansions.        
            if (column instanceof IdExpression)
            {
                // With sources a and b, [x, *, y] becomes [x, a.*, b.*, y]. The expansions go in
                // before the star, the star is then removed at ii+2, ii moves onto b.*, and length
                // grows by one. allSources is never empty here, so neither adjustment is negative.
                for (int jj = 0; jj < allSources.size(); jj++)
                {
                    Principal source = allSources.get(jj);
                    // An aliased source is expanded by its alias, and any other source by its own
                    // name.
                    Principal expansion = source.getAlias() != null ? Principal.named(source.getAlias()).build() : FunctionNames.of(source);
                    columns.add(ii+jj, new IdExpression(expansion));
                }
                                
                // remove the star.        
                columns.remove(ii+allSources.size());
                
                // adjust counters.
                ii += allSources.size()-1;
                length += allSources.size()-1;

                continue;
            }

            // rebind column if needed.
            Expression newExpression = TreeUtils.replace((Expression)column, null, resolver);

            // Only a changed expression is written back into the list.
            if (column != newExpression)
            {
                columns.set(ii, (NamedSchemaElement)newExpression);
            }
        }

        // aliased columns cannot be bound in the later clauses.
        resolver.setColumns(newColumns);

        // set new select list.
        select.setColumns(columns);

        // the source of the query.        
        Principal newSource = select.getSource();
        
        // rewrite derived tables.
        if (newSource.isSubquery())
        {
            // Derived tables are rewritten before the joins are walked, so their inner columns are
            // bound first.
            newSource = rewriteSubquery(newSource, schema);
        }

        // bind all column expressions in the join conditions.
        Principal source;
        // Each step follows the join of the possibly rewritten source. A changed condition or
        // source replaces the binding through replaceJoin.
        for (Binding binding = newSource.getJoin(); binding != null; binding = source.getJoin())
        {
            source = binding.getSource();
            
            // rewrite derived tables.
            if (source.isSubquery())
            {
                source = rewriteSubquery(source, schema);
            }
            
            Expression e1 = binding.getCondition();

            // The resolver is still in COLUMNS mode here, so every unbound reference in a join
            // condition binds, even one that names a select alias.
            AbstractQueryTask e2 = (AbstractQueryTask)TreeUtils.replace(e1, null, resolver);
            
            if (e1 != e2 || source != binding.getSource())
            {
                newSource = TreeUtils.replaceJoin(newSource, binding, new Binding(binding.getJoinType(), source, e2, binding.getUsing(), binding.getOptions()));
            }
        }
        
        if (newSource != select.getSource())
        {
            select.setSource(newSource);
        }
        
        // bind all column expressions in the where clause.
        if (select.getWhere() != null)
        {
            // As with the select list, every unbound reference in WHERE binds regardless of
            // aliases.
            resolver.setClause(ClauseType.CRITERIA);

            Expression expression = select.getWhere();

            Expression newExpression = TreeUtils.replace(expression, null, resolver);

            select.setWhere((AbstractQueryTask)newExpression);
        }
        
        // bind all column expressions in the group by clause.
        CloneableList<Expression> groupBy = select.getGroupBy();

        if (groupBy != null && groupBy.size() > 0)
        {
            // In GROUP BY, HAVING and ORDER BY, a name matching a select alias stays unbound so
            // that it refers to the alias.
            resolver.setClause(ClauseType.GROUPBY);

            for (int ii = 0; ii < groupBy.size(); ii++)
            {
                Expression expression = groupBy.get(ii);
                Expression newExpression = TreeUtils.replace(expression, null, resolver);
                
                if (expression != newExpression)
                {
                    groupBy.set(ii, newExpression);
                }
            }

            select.setGroupBy(groupBy, select.getGroupByMode());
        }
        
        // bind all column expressions in the having clause.
        if (select.getHaving() != null)
        {
            resolver.setClause(ClauseType.HAVING);

            Expression expression = select.getHaving();

            Expression newExpression = TreeUtils.replace(expression, null, resolver);

            select.setHaving((AbstractQueryTask)newExpression);
        }
            
        // bind all column expressions in the orderby clause.
        CloneableList<OrderByItem> orderBy = select.getOrderBy();
        
        if (orderBy != null && orderBy.size() > 0)
        {
            resolver.setClause(ClauseType.ORDERBY);

            for (int ii = 0; ii < orderBy.size(); ii++)
            {
                OrderByItem item = orderBy.get(ii);
                
                Expression expression  = item.getExpression();
                Expression newExpression = TreeUtils.replace(expression, null, resolver);
                
                if (expression != newExpression)
                {
                    // The item is rebuilt with its direction, null ordering and collation
                    // unchanged.
                    orderBy.set(ii, new OrderByItem(newExpression, item.getDirection(), item.getNullOrdering(), item.getCollation()));
                }
            }

            select.setOrderBy(orderBy);
        }
        
        // In non-strict mode, unknown or ambiguous columns stay unbound without error. In strict
        // mode, only the first error recorded is thrown.
        if (!select.isStrictBinding())
        {
            return;
        }

        // check for errors.
        if (resolver.getError() != null)
        {
            throw resolver.getError();
        }
    }

    /**
     * Binds unqualified column references to their source tables.
     */
    class ColumnResolver implements ExpressionReplacer
    {
        /**
         * One resolver is reused for all clauses, and setClause must come before each pass. error
         * holds only the first failure.
         */
        private CloneableList<Principal> sources;
        private CloneableList<NamedSchemaElement> columns;
        private MetadataProvider schema;

        private ClauseType clause = ClauseType.COLUMNS;
        private Exception error = null;

        /**
         * Sets the current clause being processed.
         */
        public void setClause(ClauseType clause)
        {
            this.clause = clause;
        }
        
        /**
         * Sets the schema being used.
         */
        public void setSchema(MetadataProvider schema)
        {
            this.schema = schema;
        }

        /**
         * Sets the sources that can contain unbound columns.
         *
         * @param sources List of table sources.
         */
        public void setSources(CloneableList<Principal> sources)
        {
            this.sources = sources;
        }

        /**
         * Sets the aliased columns of the select list.
         *
         * @param columns List of aliased columns.
         */
        public void setColumns(CloneableList<NamedSchemaElement> columns)
        {
            this.columns = columns;
        }

        @Override
        public boolean canReplace(Expression root, Expression source)
        {
            // star expressions are not replaced.
            if (root instanceof IdExpression && source != null)
            {
                return false;
            }
            
            //can only replace column references.
            if (!(root instanceof ColumnReference))
            {
                return false;
            }
            
            // skip references already bound to a table.
            ColumnReference column = (ColumnReference)root;
            
            if (column.getTable() != null)
            {
                return false;
            }

            // the columns and where clauses always bind.
            if (clause == ClauseType.COLUMNS || clause == ClauseType.CRITERIA)
            {
                return true;
            }

            // other rules apply for all clauses after the columns clause.
            if (columns == null || columns.size() == 0)
            {
                // With no aliased columns, every unbound reference binds in the later clauses.
                return true;
            }
            
            // binding is done in the column clause - but can't do expression and aggregate aliases.
            for (NamedSchemaElement columnExpression : columns)
            {
                // The alias comparison ignores case.
                if (StringUtils.equalsIgnoreCase(columnExpression.getAlias(), column.getName()))
                {
                    return false;
                }
            }
            
            return true;
        }
        
        @Override
        public Expression resolveColumn(Expression column, Expression value)
        {
            ColumnReference reference = (ColumnReference)column;

            // build a list of all matching sources.
            CloneableList<Principal > matches = new CloneableList<Principal >();

            // Every source is searched so that a name found in two sources is reported as
            // ambiguous rather than bound to the first.
            for (int ii = 0; sources != null && ii < sources.size(); ii++)
            {
                Principal source = sources.get(ii);

                Principal match = findColumn(source, reference, schema);

                if (match != null)
                {
                    matches.add(match);
                }
            }            

            // check for errors.
            if (matches.size() > 1)
            {
                if (error == null)
                {
                    error = ExceptionConverter.convert(new ErrorInfo.Builder().code(0).category(ErrorCategory.SQL)
                        .message("Column '{0}' is ambiguous.", new Object[] { reference.getName() })
                        .property("exception.code", "Column Ambiguous Exception")
                        .build());
                }
            }

            else if (matches.size() == 0)
            {
                if (error == null)
                {
                    error = ExceptionConverter.convert(new ErrorInfo.Builder().code(0).category(ErrorCategory.SQL)
                        .message("Unknown column '{0}'.", new Object[] { reference.getName() })
                        .property("exception.code", "Column Ambiguous Exception")
                        .build());
                }
            }

            // all done if error.
            if (error != null)
            {
                // Once an error is recorded, every later reference in the pass, valid or not, is
                // returned unchanged.
                return column;
            }

            // Exactly one match exists at this point.
            return rebindColumn(reference, matches.get(0));
        }

        /**
         * Finds the table that contains the referenced column.
         *
         * @param table Table to search.
         * @param column Column reference to find.
         * @return The table if it contains the column, otherwise null.
         */
        private Principal findColumn(Principal table, ColumnReference column, MetadataProvider schema)
        {
            // match is never assigned, so the result is either table or null. A base table never
            // matches when schema is null.
            Principal match = null;

            // check view.
            if (table.isView())
            {
                for (Iterator iter = table.getView().getColumns().iterator(); iter.hasNext();)
                {
                    NamedSchemaElement column2 = (NamedSchemaElement)iter.next();

                    // a star matches every column.
                    if (column2 instanceof IdExpression)
                    {
                        return table;
                    }

                    // View columns are matched by alias, not by name. A star in the view matches
                    // any name.
                    if (StringUtils.equalsIgnoreCase(column2.getAlias(), column.getName()))
                    {
                        return table;
                    }
                }
    
                return match;
            }
            
            // check subquery.
            if (table.isSubquery())
            {
                FromTable select = new FromTable(null);
                select.setColumns(new CloneableList<NamedSchemaElement> ());
                // A subquery matches when any source in its FROM contains the column; its select
                // list is not consulted.
                select.setSource(table.getSubquerySource());

                CloneableList<Principal > allSources = null;

                try
                {
                    allSources = FunctionNames.findSources(select, TreeUtils.DEFAULT_SCOPE);
                }
                catch (Exception e)
                {
                    // Checked exceptions are rethrown unchecked because resolveColumn declares
                    // none.
                    throw new RuntimeException(e);
                }
                
                for (Iterator iter = allSources.iterator(); iter.hasNext();)
                {
                    Principal source2 = (Principal)iter.next();

                    if (null != findColumn(source2, column, schema))
                    {
                        return table;
                    }
                }
    
                return match;
            }

            // check expression list.
            if (table.isExpressionList() && FunctionNames.hasExpressions(table))
            {
                CloneableList<NamedSchemaElement> expressions = null;

                try
                {
                    expressions = table.getExpressionList().getExpressions();
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }

                for (Iterator iter = expressions.iterator(); iter.hasNext();)
                {
                    Expression column2 = (Expression)iter.next();

                    if (column2 instanceof ColumnReference && StringUtils.equalsIgnoreCase(((ColumnReference)column2).getName(), column.getName()))
                    {
                        return table;
                    }
                }

                return match;
            }

            // check base table.
            if (table.isTable() && schema != null)
            {
                ColumnDefinition[] columns = null;

                // get the column definitions of the table
                try
                {
                    String catalogName = table.getCatalog();
                    String schemaName = table.getSchema();
                    String tableName = table.getName();
                    columns = schema.getColumns(catalogName, schemaName, tableName);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }

                // check every column in list
                for (ColumnDefinition coldef : columns)
                {
                    // The column name comparison ignores case.
                    if (StringUtils.equalsIgnoreCase(coldef.getName(), column.getName()))
                    {
                        return table;
                    }
                }
            }

            return match;
        }

        /**
         * Creates a column reference that has had its table alias set.
         *
         * @param column Original column reference.
         * @param table Principal to bind to.
         */
        private ColumnReference rebindColumn(ColumnReference column, Principal table)
        {
            // The reference is bound to the alias when there is one, and otherwise to the table
            // itself.
            Principal binding = table.getAlias() != null ? Principal.named(table.getAlias()).build() : FunctionNames.of(table);

            // a copy of the reference is needed to preserve any aliases.
            if (column.hasAlias())
            {
                // A new reference is built so that the column alias survives the rebinding.
                return new ColumnReference(binding, column.getName(), column.getAlias());
            }
                
            return new ColumnReference(binding, column.getName());
        }

        /**
         * Returns any errors encountered while finding a column's source table.
         *
         * @return Error if error encountered, otherwise null.
         */
        public Exception getError()
        {
            return error;
        }
    } // ColumnResolver
}
