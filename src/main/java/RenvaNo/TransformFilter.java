package RenvaNo;

import java.util.List;

/**
 * This query filter applies the configured rewrite transformations to the
 * principals and columns of a query.
 */
class TransformFilter extends ExpressionRewriter {

	private List<TransformRule> rules;
	private boolean modified = false;
	private boolean reportOnly = false;
	private boolean wouldChange = false;
	private boolean enabled = false;

	/**
	 * Construct a new transformation filter.
	 * @param reportOnly <CODE>true</CODE> if the filter is operating in "report only" mode.
	 * @param enabled <CODE>true</CODE> if the filter is enabled.
	 */
	public TransformFilter(boolean reportOnly, boolean enabled) {
		this.reportOnly = reportOnly;
		this.enabled = enabled;
	}	

	/**
	 * Apply any relevant transformations to the specified query. If the original
	 * query is modified, this method will return <CODE>true</CODE>.
	 * @param ppRules A list of transformations to apply.
	 * @param q The query command to transform.
	 * @return <CODE>true</CODE> if the query was modified, otherwise <CODE>false</CODE>.
	 * @throws Exception Thrown if an error occurs.
	 */
	public boolean apply(List<TransformRule> ppRules, QueryCommand q) throws Exception {
		rules = ppRules;
		// Reset on each call, so the result covers only this query.
		modified = false;
		visitQuery(q);
		return modified;
	}

	/**
	 * Return the outcome of a transformation during report-only
	 * mode. When this method returns <CODE>true</CODE> the query
	 * would have been modified under normal, not report-only, operation.
	 * @return <CODE>true</CODE> if the query would change.
	 */
	public boolean isWouldChange() {
		return wouldChange;
	}
	
	@Override
	protected Principal visitPrincipal(final Principal pOriginal) throws Exception {
		
		// Subqueries and alias-only principals are not rewritten.
		if (pOriginal.isSubquery() || pOriginal.isAliasOnly())
			return super.visitPrincipal(pOriginal);
		
		Principal p = pOriginal;
		// Rules run in list order, each taking the previous rule's result. A change is detected by
		// reference, so a rule must return the same instance when it changes nothing.
		for (TransformRule hr : rules)
			p = hr.apply(p, enabled);

		if (pOriginal != p)
			modified = true;
		
		if (pOriginal.hasBinding()) {
			final Binding orig = pOriginal.getBinding();
	        final Binding ve = visitBinding(orig);
	        // The binding is visited too, and a changed binding is built into the transformed
	        // principal.
	        if (orig != ve) {
	        	modified = true;
	            p = Principal.toBuilder(p).binding(ve).build();
	        }
		}

		if (reportOnly) {
			// Report-only mode records whether anything has changed so far in this query, then
			// hands back the original principal.
			wouldChange = modified;
			return pOriginal;
		}
		
		return p;
	}
	
	@Override
	protected NamedSchemaElement visitElement(NamedSchemaElement ppc) throws Exception 
	{
		if (ppc instanceof ColumnNode) 
		{
			Principal parent = null;
						
			// An unqualified column belongs to the scope's default principal.
			if (ppc.getParent() == null) 
			{
				parent = scope.getDefaultPrincipal();
			} 
			else 
			{
				parent = ppc.getParent();
			}
			
			if (parent != null) 
			{
				Principal p = parent;
				for (TransformRule hr : rules) 
				{
					p = hr.apply(p, enabled);
				}
				if (parent != p) 
				{
					// A column is rewritten only when the rules turn its principal into an
					// alias-only one. It is then rebuilt against a bare principal with that alias,
					// keeping name, title, type and nullability.
					if (p.isAliasOnly()) 
					{
						modified = true;
						if (reportOnly)
						{
							wouldChange = true;
							return super.visitElement(ppc);
						}
						final Principal tr = Principal.aliasBuilder(p.getAlias()).build();
						if (ppc instanceof IdExpression)
						{
							return new IdExpression(tr);
						}
						else
						{
							return new ColumnNode(tr, ppc.getName(), ppc.getTitle(), ppc.getBaseType(), ppc.isNullable());
						}
					}
				}
			}
		} 
		return super.visitElement(ppc);
	}
}
