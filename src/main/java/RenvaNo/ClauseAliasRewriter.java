/*
 * Rewrites the GROUP BY, ORDER BY or HAVING part of a FromTable node so that expressions matching
 * a select-list item become a plain column reference named by that item's title. rewrite walks
 * Block nodes recursively, runs a ConnectionRefreshStep on each FromTable, gathers candidate
 * columns and passes them to SelectAliasMapper.prepare, then hands the mapper to
 * TreeUtils.replace. The mapper's matchExpression records each match in rewriteMap, and
 * replacement only substitutes targets recorded there. One mapper is shared by the instance, and
 * each prepare resets its state, so prepare must run before the clause is replaced.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class ClauseAliasRewriter extends AbstractNodeVisitor
{
	/**
	 * Fixes the single clause kind this instance rewrites; the other two clauses are left
	 * untouched.
	 */
	private final ClauseType clauseType;
	/**
	 * Reused for every FromTable visited; prepare replaces its candidate list, texts and matches
	 * each time.
	 */
	private final SelectAliasMapper aliasMapper = new SelectAliasMapper();
	
	public ClauseAliasRewriter(AbstractNodeVisitor parent, List<Exception> errors, ClauseType clauseType) 
	{
		super(parent, errors);
		
		this.clauseType = clauseType;
	}
	
	@Override
	public void rewrite(Node cn, MetadataProvider metaCache, SessionState state) throws Exception
	{
		if (!(cn instanceof Feature))
			return;
		
	    // Blocks hold no clauses of their own, so both sides are rewritten independently, left
	    // before right.
	    if (cn instanceof Block b)
	    {
	    	this.rewrite(b.getLeft(), metaCache, state);
	    	this.rewrite(b.getRight(), metaCache, state);
	    	return;
	    }
	    
	    FromTable fs = (FromTable) cn;
	    
	    // nothing to rewrite without a source
	    if (fs.getSource() == null)
	    	return;
	    
	    // Runs before any clause check, so it happens even when the chosen clause is empty and
	    // nothing is rewritten.
	    new ConnectionRefreshStep(this, this.errors, metaCache, state).executeSafely(cn);
	    
	    // do not modify the select statement when group by is empty
	    if (this.clauseType == ClauseType.GROUPBY && fs.getGroupBy().size() == 0)
	    	return;
	    
	    // do not modify the select statement when order by is empty
	    if (this.clauseType == ClauseType.ORDERBY && fs.getOrderBy().size() == 0)
	    	return;
	    
	    // do not modify the select statement when having is null
	    if (this.clauseType == ClauseType.HAVING && fs.getHaving() == null)
	    	return;
	    
	    // collect the select items that expressions can be matched against
	    CloneableList nt = new CloneableList<NamedSchemaElement>();
	    
	    // Only elements whose isNullable() is true become match candidates; others can never
	    // supply an alias.
	    Iterator<NamedSchemaElement> iter = fs.getColumns().iterator();
	    
	    while (iter.hasNext())
	    {
	    	NamedSchemaElement i = iter.next();
	    	
	    	if (i.isNullable())
	    		nt.add(i);
	    }
	    
	    this.aliasMapper.prepare(nt);
	    
	    // rewrite the group by-clause
	    if (this.clauseType == ClauseType.GROUPBY)
	    {
	    	CloneableList groupBy = fs.getGroupBy();
	    	
	    	for (int i = 0; i < groupBy.size(); i++)
	    	{
	    		// replace expression/column with alias
	            Expression e = TreeUtils.replace((Expression) groupBy.get(i), null, this.aliasMapper);
	            
                // The list entry is overwritten only when replace returned a different object, so
                // unmatched items keep their identity.
                if (e != groupBy.get(i))
                	groupBy.set(i, e);
            }
	    	
	    	// Stores the list back with the existing mode so the node sees the updated entries.
	    	fs.setGroupBy(groupBy, fs.getGroupByMode());
	    }
	    
	    // rewrite the order by-clause
	    if (this.clauseType == ClauseType.ORDERBY)
	    {
	    	CloneableList orderBy = fs.getOrderBy(); 
	    	
	    	for (int i = 0; i < orderBy.size(); i++)
	    	{
	            OrderByItem item = (OrderByItem) orderBy.get(i);
	            
	    		// replace expression/column with alias
	            Expression expr = item.getExpression();
	            Expression n = TreeUtils.replace(expr, null, this.aliasMapper);
	            
                // OrderByItem is rebuilt rather than edited, carrying over sort order, null
                // ordering and collation unchanged.
                if (n != expr)
                	orderBy.set(i, new OrderByItem(n, item.getSortOrder(), item.getNullOrdering(), item.getCollation()));
            }
	    	
	    	fs.setOrderBy(orderBy);
	    }
	    
	    // rewrite the having clause
	    if (this.clauseType == ClauseType.HAVING)
	    {
	    	AbstractQueryTask hv = fs.getHaving();

            // The whole HAVING tree is passed to replace, and the result is cast back to
            // AbstractQueryTask.
            hv = (AbstractQueryTask) TreeUtils.replace(hv, null, this.aliasMapper);

            fs.setHaving(hv);
	    }
	}
	
	/**
	 * Matches clause expressions against prepared select items, either by formatted SQL text or by
	 * column name.
	 */
	class SelectAliasMapper implements ExpressionReplacer
	{
        /**
         * Candidate select items; index n here lines up with index n in anList.
         */
        private CloneableList<NamedSchemaElement> st;
        /**
         * Formatted text per candidate, or null where the item is neither an ExpressionColumn nor
         * a DerivedColumn, or formatting failed.
         */
        private ArrayList<String> anList;
        /**
         * Expressions matched so far, mapped to the ColumnNode that replaces them.
         */
        private HashMap<Expression, Expression> rewriteMap;
        private SqlFormatter formatter;
        
        /**
         * Any failure getting the formatter leaves it null; matchExpression then always returns
         * false.
         */
        public SelectAliasMapper() 
        {
        	try {
        		this.formatter = SqlFormatter.getInstance();
        	} catch(Exception e) {}
		}
        
        public void prepare(CloneableList<NamedSchemaElement> fields)
        {
        	this.st = fields;
        	this.anList = new ArrayList<String>();
        	this.rewriteMap = new HashMap<Expression, Expression>();
        	
        	for (NamedSchemaElement f: fields)
        	{
        		// Exactly one entry is appended per field, null on failure, so anList stays the
        		// same length as st. For example, a DerivedColumn titled total over a+b stores the
        		// formatted text of a+b.
        		boolean succeeded = false;
        		
        		try 
        		{
        			if (this.formatter != null && f instanceof ExpressionColumn) 
        			{
        				this.anList.add(this.formatter.format(f));
        	            succeeded = true;
        	        } 
        			else if (this.formatter != null && f instanceof DerivedColumn) 
        			{
        				DerivedColumn n = (DerivedColumn) f;
        				this.anList.add(this.formatter.format(n.getExpression()));
        	            succeeded = true;
        	        }
        	    } 
        		catch(Exception e) {}
        		
        	    if (!succeeded)
        	    	this.anList.add(null);
			}
        }

		/**
		 * The first candidate found wins. A match stores a ColumnNode built from the field's
		 * title, so a GROUP BY a+b matching that total item becomes a column named total.
		 */
		@Override
		public boolean matchExpression(Expression target, Expression replacement)
		{
			if (this.formatter == null)
				return false;
			
            NamedSchemaElement field = null;
            
            // match distinct-from expressions against the select list
            if (target instanceof DistinctFromExpression) 
            {
            	field = this.findDistinctMatch((DistinctFromExpression) target);
            } 
            else if (target instanceof ComparisonPredicate) 
            {
            	ComparisonPredicate cp = (ComparisonPredicate) target;
            	FilterOperator k = cp.getOperator();
            	
            	// Only DISTINCT_FROM and NOT_DISTINCT_FROM predicates are matched; other operators
            	// fall through with no field.
            	if (k == FilterOperator.DISTINCT_FROM || k == FilterOperator.NOT_DISTINCT_FROM) 
            	{
            		field = this.findDistinctFromMatch(cp);
            	}
            }
            // check if target is ExpressionColumn or BinaryExpression
            else if (target instanceof ExpressionColumn || target instanceof BinaryExpression)
            {
            	String expr;
            	
            	try {
            		// A target that cannot be formatted is treated as unmatched.
            		expr = this.formatter.format(target);
                } catch(Exception e) {
                	return false;
                }
            	
            	for (int n = 0; n < this.st.size(); n++) 
            	{
            		String alias = this.anList.get(n);
            		
            		// Null or empty entries are skipped, so items with no text never match.
            		if (!StringUtils.isNullOrEmpty(alias) && expr.equals(alias)) 
            		{
            			field = this.st.get(n);
            			break;
                    }
                }
            }
            else if (target instanceof ColumnNode)
            {
            	// A ColumnNode target is compared by name only against candidates that are
            	// themselves ColumnNodes.
            	ColumnNode cn = (ColumnNode) target;
            	
            	for (int n = 0; n < this.st.size(); n++) 
            	{
            		NamedSchemaElement f = this.st.get(n);
            		
            		if (f instanceof ColumnNode == false)
            			continue;
            		
            		// match the table alias (or name) the column is qualified with
            		if (cn.getParent() != null && !StringUtils.areEqual(cn.getParent().getTarget(), f.getParent() == null ? null : f.getParent().getTarget()))
            			continue;
            		
            		// Names are compared with equals, so case must agree exactly.
            		if (f.getName().equals(((ColumnNode) target).getName()))
            		{
            			field = f;
            			break;
            		}
            	}
            }
            
            if (field != null)
            {
				// create rewrite map
                this.rewriteMap.put(target, new ColumnNode(field.getTitle()));
                
                return true;
            }

            return false;
		}

		/*
		 ************************************************
		 * Helper methods for distinct expression 
		 ************************************************
		 */
		private NamedSchemaElement findDistinctFromMatch(ComparisonPredicate cp) {
			// compare distinct-from vs. distinct-from
			FilterOperator k = cp.getOperator();
			// Operands are compared in order, so a predicate with swapped sides does not match a
			// candidate.
			Expression l = cp.getLeft();
			Expression r = cp.getRight();
			
			for (int n = 0; n < this.st.size(); n++) 
			{
		        NamedSchemaElement f = this.st.get(n);
		        
		        if (f instanceof DistinctFromExpression) 
		        {
		            DistinctFromExpression cand = (DistinctFromExpression) f;
		            
		            // Negation must agree: NOT_DISTINCT_FROM pairs only with a negated candidate,
		            // DISTINCT_FROM with a non-negated one.
		            if ((cand.isNegated() && k == FilterOperator.NOT_DISTINCT_FROM) ||
		            	(!cand.isNegated() && k == FilterOperator.DISTINCT_FROM))
		            {
		                if (this.sameText(l, cand.getLeft()) &&
		                    this.sameText(r, cand.getRight()))
		                {
		                	return f;
		                }
		            }
		        }
		    }
			
			return null;
		}
		
		/**
		 * Same as findDistinctFromMatch, but the negation flag comes from the expression itself
		 * rather than from an operator.
		 */
		private NamedSchemaElement findDistinctMatch(DistinctFromExpression de) {
			// compare distinct vs. distinct
			Expression l = de.getLeft();
		    Expression r = de.getRight();
		    boolean k = de.isNegated();
		    
		    for (int n = 0; n < this.st.size(); n++) 
		    {
		        NamedSchemaElement f = this.st.get(n);
		        
		        if (f instanceof DistinctFromExpression)
		        {
		            DistinctFromExpression cand = (DistinctFromExpression) f;
		            
		            if ((cand.isNegated() && k) || (!cand.isNegated() && !k)) 
		            {
		            	if (this.sameText(l, cand.getLeft()) && this.sameText(r, cand.getRight()))
		            		return f;
		            }
		        }
		    }
		    
		    return null;
		}
		
		/*
		 ************************************************
		 * Helper methods independent of distinct expression 
		 ************************************************
		 */
		private boolean sameText(Expression e1, Expression e2) 
		{
			// Both sides go through the same formatter; if either fails to format, the pair counts
			// as different.
			String t1;
			
			try {
				t1 = this.formatter.format(e1);
			}
			catch (Exception e) {
				return false;
			}
			
			String t2;
			
			try {
				t2 = this.formatter.format(e2);
			}
			catch (Exception e) {
				return false;
			}
			
			return t1.equals(t2);
		}

		/**
		 * Targets absent from rewriteMap are returned as they are, which lets the callers'
		 * identity checks detect that nothing changed.
		 */
		@Override
		public Expression replacement(Expression target, Expression r) 
		{
            Expression n = this.rewriteMap.get(target);

            if (n != null)
            {
            	// a matched comparison predicate is replaced by an IS test on the alias
            	if (target instanceof ComparisonPredicate) {
            		// A matched comparison predicate becomes an IS comparison of the alias column
            		// against zeroLiteral instead of the bare column.
            		ComparisonPredicate predict = new ComparisonPredicate(n, FilterOperator.IS, "PREDICT TRUE", LiteralExpression.zeroLiteral());
            		return predict;
            	}
            	
            	return n;
            }

            return target;
		}
	}
}
