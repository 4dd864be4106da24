/*
 * Turns a parsed query into CAML XML. Depending on the requested name, it returns either a <Query>
 * element with Where and OrderBy parts or a comma-separated list of internal field names. The
 * filter comes from buildExpression, which walks the where tree recursively. Each comparison
 * becomes one element through operatorToCaml, formatValue and buildCondition, and And/Or nodes
 * wrap their translated children. A null fragment means that part cannot be expressed in CAML and
 * is left out. Internal field names and data types come from the SchemaContext column properties.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CamlQueryBuilder extends BaseQueryBuilder
{
	/**
	 * The request name that yields the comma-separated field list; buildCaml compares it
	 * case-insensitively.
	 */
	private static String selectColumnsName = "SPSelectColumns";
	/**
	 * The request name that yields the <Query> element; it is also matched case-insensitively.
	 */
	private static String camlQueryName = "CAMLQuery";
	/**
	 * Used when there is no WHERE but addListIdFilter is set, so the query still carries a
	 * condition on ID.
	 */
	private static String notNullFilter = "<IsNotNull><FieldRef Name='ID'/></IsNotNull>";
	/**
	 * Fallback sort on ID, applied only when an ORDER BY list exists but none of its items could
	 * be mapped, and webFlag or addListIdFilter is set.
	 */
	private static String defaultOrderBy = "<OrderBy><FieldRef Name=\"ID\" /></OrderBy>";	
	
	/**
	 * Any other name yields "". For the query name the result is also "" when neither a filter nor
	 * a sort was built, so no empty <Query> element is produced.
	 */
	public String buildCaml(String name, Feature select, SchemaContext columns, String osType,
			boolean addListIdFilter, boolean webFlag, boolean selectColumnsFlag) throws ServiceException
	{
		if (name.equalsIgnoreCase(camlQueryName))
		{
			String query = "";
			String where = "";
			String orderBy = "";
			String filter = null;
			
			if (select != null)
			{
				if (select.getWhere() == null)
				{
					// Without a WHERE, a filter is added only when the ID filter is requested;
					// otherwise the query stays unfiltered.
					filter = addListIdFilter ? notNullFilter : null;
				}
				else
				{
					// A null result means the condition could not be translated, and then no
					// <Where> is emitted.
					filter = buildExpression(select, select.getWhere(), columns, osType);
				}
			}

			// <Where> query
			if (!StringUtils.isEmpty(filter))
			{
				where = StringUtils.format("<Where>{0}</Where>", new String[] { filter.toString() });
			}
			
			// <OrderBy> clause
			if (select != null && select.getOrderBy() != null)
			{
				for (OrderByItem orderByItem : select.getOrderBy())
				{					
					// Only plain column references can be sorted on. Expressions and columns
					// missing from the schema are skipped silently.
					if (orderByItem.getExpression() instanceof ColumnReference)
					{
						Expression expression = orderByItem.getExpression();

						ColumnDefinition columnDefinition = columns.findColumn(((ColumnReference) expression).getName());
						if (columnDefinition != null)
						{
							String internalColumnName = columnDefinition.getProperty("other:internalColumnName");
							// Example: ORDER BY Title DESC, with internal name Title, appends
							// <FieldRef Name='Title' Ascending='False'/>.
							orderBy += StringUtils.format("<FieldRef Name='{0}' Ascending='{1}'/>", new String[] { internalColumnName, orderByItem.getDirection() == SortDirection.Asc ? "True" : "False" });
						}
					}
				}

				// A null order-by list skips this whole block, so the default sort is never added
				// without one.
				if (!StringUtils.isEmpty(orderBy))
				{
					orderBy = "<OrderBy>" + orderBy + "</OrderBy>";
				}
				else if (webFlag || addListIdFilter) {
					orderBy = defaultOrderBy;
				}
				else {
					orderBy = "";
				}

			}

			if (where.length() > 0 || orderBy.length() > 0)
			{
				query = "<Query>";
				query += where + orderBy;
				query += "</Query>";
			}

			return query;
		}
		else if (name.equalsIgnoreCase(selectColumnsName))
		{
			StringBuilder sb = new StringBuilder();
			
			if (select != null && select.getColumns() != null)
			{
				CloneableList<NamedSchemaElement> list = select.getColumns();
				
				// The request is treated as whole-row when the first item accepts "*" or when any
				// item is not a column reference; then every schema column is listed.
				boolean all = list.get(0).accepts("*");
				for (NamedSchemaElement column : list)
				{
					// an unknown column is an error; an expression reads the columns it names, so all are selected
					if (column instanceof ColumnReference && columns.findColumn(column.getName()) == null)
						throw OperationErrorFactory.create(0, ErrorCategory.METADATA, null, "The {0} column is not found.", column.getName());
					all |= !(column instanceof ColumnReference);
				}
				if (all)
				{
					// With selectColumnsFlag set, a whole-row request returns "", meaning no
					// explicit field list.
					if (!selectColumnsFlag)
					{
						int fieldCount = columns.getColumnCount();
						for(int i = 0; i < fieldCount; i++) {
							ColumnDefinition columnDef = columns.getColumn(i);
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(columnInternalName(columnDef));
						}
					}
				} else {
					// Every item here is a column reference already checked against the schema in
					// the loop above, so findColumn yields a definition. The select-list order is
					// kept.
					for (NamedSchemaElement column : list)
					{
						ColumnDefinition columnDefinition = columns.findColumn(column.getName());

						if (sb.length() > 0) {
							sb.append(",");
						}

						sb.append(columnInternalName(columnDefinition));
					}
				}				
			}
			
			return sb.toString();
		}

		return "";
	}
		
	/**
	 * A null result marks a LIKE pattern that CAML cannot express, and buildExpression then drops
	 * the comparison. IS and IS_NOT map to the null tests, which take no value.
	 */
	private static String operatorToCaml(ComparisonPredicate predicate)
	{
		switch (predicate.getOperator())
		{
			case EQUAL:
				return "Eq";
			case BIGGER_EQUAL:
				return "Geq";
			case NOT_EQUAL:
				return "Neq";
			case SMALLER_EQUAL:
				return "Leq";
			case SMALLER:
				return "Lt";
			case BIGGER:
				return "Gt";
			case IS:
				return "IsNull";
			case IS_NOT:
				return "IsNotNull";
			case CONTAINS:
				return "Contains";
			case IN:
				return "In";
			case LIKE:
				// LIKE is translated only when the value side is a literal; a concatenation or a
				// missing operand yields null.
				TypedValue operand = getLikeOperand(predicate);
				if (operand != null)
				{
					LikePattern.Kind kind = LikePattern.classify(operand.getString("")); // '_', an inner '%' or an escape: the engine's
					// Contains and StartsWith patterns map to their CAML elements. formatValue
					// later strips the '%' wildcards, so '%abc%' becomes a Contains on abc.
					if (kind == LikePattern.Kind.Contains)
						return "Contains";
					else if (kind == LikePattern.Kind.StartsWith)
						return "BeginsWith";
					else
						return null;
				}
				else
					return null;
			default:
				// Remaining operators are matched by name: only BEGINSWITH is recognised, and
				// anything else yields "".
				String op = predicate.getOperatorName();
				if (!StringUtils.isEmpty(op) && op.equalsIgnoreCase("BEGINSWITH")) {
					return "BeginsWith";
				}
				return "";
		}
	}

	/**
	 * True only when one side is a column and the other is a literal or a concatenation (the IN
	 * list form), in either order. Column-to-column comparisons are rejected.
	 */
	private static boolean isColumnComparison(ComparisonPredicate predicate)
	{
		if (predicate.getLeft() instanceof ColumnReference
				&& (predicate.getRight() instanceof LiteralExpression || predicate.getRight() instanceof ConcatExpression))
			return true;

		if ((predicate.getLeft() instanceof LiteralExpression || predicate.getLeft() instanceof ConcatExpression)
				&& predicate.getRight() instanceof ColumnReference)
			return true;

		return false;
	}

	/**
	 * The left side wins if both sides are columns, though isColumnComparison already rules that
	 * out.
	 */
	private static ColumnReference getColumnRef(ComparisonPredicate predicate)
	{
		if (predicate.getLeft() instanceof ColumnReference)
			return (ColumnReference) predicate.getLeft();
		else if (predicate.getRight() instanceof ColumnReference)
			return (ColumnReference) predicate.getRight();

		return null;
	}

	/**
	 * The right side is checked first, so col = 5 and 5 = col give the same operand.
	 */
	private static Expression getValueOperand(ComparisonPredicate predicate)
	{

		if (predicate.getRight() instanceof LiteralExpression || predicate.getRight() instanceof ConcatExpression)
			return predicate.getRight();
		else if (predicate.getLeft() instanceof LiteralExpression || predicate.getLeft() instanceof ConcatExpression)
			return predicate.getLeft();

		return null;
	}

	private static TypedValue getLikeOperand(ComparisonPredicate predicate)
	{
		Expression literalExpression = getValueOperand(predicate);
		// Despite its name, this supplies the value for every operator except IN; a concatenation
		// yields null.
		return literalExpression instanceof LiteralExpression ? ((LiteralExpression) literalExpression).getValue() : null;
	}

	private static TypedValue[] getInOperands(ComparisonPredicate predicate)
	{
		// Returns null unless the value side is a concatenation whose operands are all literals;
		// one non-literal operand rejects the whole IN list.
		ConcatExpression concatExpression = getValueOperand(predicate) instanceof ConcatExpression ? (ConcatExpression) getValueOperand(predicate) : null;
		TypedValue[] result;

		if (concatExpression != null)
		{
			Expression[] expressionArray = concatExpression.getOperands();
			result = new TypedValue[expressionArray.length];
			for (int i = 0; i < expressionArray.length; i++)
			{
				if (expressionArray[i] instanceof LiteralExpression)
					result[i] = ((LiteralExpression) expressionArray[i]).getValue();
				else
					return null;
			}
		}
		else
			result = null;

		return result;
	}

	// Format type values such as Date, Time
	private static String formatValue(FilterOperator operator, String type, String value) throws ServiceException
	{
		// strip '%' wildcards
		if (operator == FilterOperator.LIKE)
			value = stripWildcards(value);

		// Date-times are reformatted with the pattern shown and booleans become 1 or 0. Only other
		// types are XML-escaped. Example: LIKE 'abc%' on a text column gives abc.
		if (type.equals("datetime"))
			return DateUtils.parse(value, false, true).format("yyyy-MM-dd'T'HH:mm:ssZ");
		else if (type.equals("boolean"))
			return Converter.toBoolean(value) ? "1" : "0";
		else
			return StringUtils.escapeXml(value);
	}

	private static String stripWildcards(String value)
	{
		if (value == null)
		{
			return null;
		}

		// Removes every '%', not only leading and trailing ones.
		return value.replace("%", "");
	}

	/**
	 * values must hold at least one item unless the operator is IsNull or IsNotNull;
	 * buildExpression checks this before calling.
	 */
	private static String buildCondition(String name, String type, String operator, List<String> values, String osType)
	{
		String condition = "";

		if (operator.equals("IsNull") || operator.equals("IsNotNull"))
			return StringUtils.format("<{0}><FieldRef Name='{1}'/></{0}>", new String[] { operator, name });

		// multiselect
		if (operator.equals("In"))
		{
			StringBuilder inclause = new StringBuilder();

			// Online sites get a single <In> element with one <Value> per item, and datetime
			// values also carry IncludeTimeValue and StorageTZ.
			if (isOnlineSite(osType))
			{
				inclause.append(StringUtils.format("<{0}><FieldRef Name='{1}'/><Values>", new String[] { operator, name }));
				for (int i = 0; i < values.size(); i++)
				{
					if (type.equals("datetime"))
						inclause.append(StringUtils.format("<Value IncludeTimeValue='TRUE' StorageTZ='TRUE' Type='{0}'>{1}</Value>", new String[] { type, values.get(i) }));
					else
						inclause.append(StringUtils.format("<Value Type='{0}'>{1}</Value>", new String[] { type, values.get(i) }));
				}
				inclause.append(StringUtils.format("</Values></{0}>", new String[] { operator }));
			}
			else
			{
				// Each value becomes an <Eq>, and from the second value on, everything built so
				// far is wrapped in a new <Or>, keeping every <Or> binary. Example: a, b, c gives
				// <Or><Or>Eq a Eq b</Or>Eq c</Or>, while a single value gives one bare <Eq>.
				for (int i = 0; i < values.size(); i++)
				{
					inclause.append(StringUtils.format("<Eq><FieldRef Name='{0}'/>", new String[] { name }));
					inclause.append(StringUtils.format("<Value Type='{0}'>{1}</Value></Eq>", new String[] { type, values.get(i) }));

					if (i > 0)
					{
						inclause.insert(0, "<Or>");
						inclause.append("</Or>");
					}
				}
			}

			return inclause.toString();
		}

		String value = "";

		if (type.equals("datetime"))
			value = StringUtils.format("<Value IncludeTimeValue='TRUE' StorageTZ='TRUE' Type='{0}'>{1}</Value>", new String[] { type, values.get(0) });
		else
			value = StringUtils.format("<Value Type='{0}'>{1}</Value>", new String[] { type, values.get(0) });

		// Person, lookup and taxonomy id types compare against the stored id, so the FieldRef is
		// marked LookupId='TRUE'.
		if (type.equals("user_id") || type.equals("lookup_id") || type.equals("taxonomyfieldtype_id"))
			condition = StringUtils.format("<{0}><FieldRef Name='{1}' LookupId='TRUE'/>{2}</{0}>", new String[] { operator, name, value });
		else
			condition = StringUtils.format("<{0}><FieldRef Name='{1}'/>{2}</{0}>", new String[] { operator, name, value });

		return condition;
	}
	
	/**
	 * Null-safe; either online type name selects the <In> form in buildCondition.
	 */
	private static boolean isOnlineSite(String osType)
	{
		if (osType != null && (osType.equals("sharepointonline") || osType.equals("online")))
			return true;
		
		return false;
	}

	/**
	 * Returns a CAML fragment, or null when the node or a needed part of it cannot be translated.
	 * Throws when a compared column is missing from the schema.
	 */
	public static String buildExpression(Node n, Expression node, SchemaContext columns, String osType) throws ServiceException
	{
					
		if (node instanceof ComparisonPredicate)
		{
			ComparisonPredicate predicate = (ComparisonPredicate) node;
			
			// no supported (CAML has no negated comparison: NOT LIKE, NOT IN... are left to the engine)
			if (!isColumnComparison(predicate) || predicate.isNegated() || predicate.getOperator() == FilterOperator.NOT_IN)
				return null;			

			ColumnReference column = getColumnRef(predicate);
			
			// If the select list holds a column reference for this table and name, that
			// reference's name is used instead of the predicate's.
			NamedSchemaElement namedElement = n.findSelectItem(column.getTableName(), column.getName());

			String columnName;
			if (namedElement instanceof ColumnReference)
				columnName = namedElement.getName();
			else
				columnName = column.getName();
							
			// check for psuedocolumns
			String[] pseudoColumns = SharePointDriverConfig.defaults.getStringArray(ConnectionOption.PseudoColumns, new String[0]);
			// Pseudocolumns listed in the driver defaults are never filtered in CAML, so the
			// comparison yields null.
			for (int i = 0; i < pseudoColumns.length; i++)
			{
				if (StringUtils.equalsIgnoreCase(columnName, pseudoColumns[i]))
					return null;
			}
			
			String operator;

			// A name absent from the schema is an error here, not a skipped filter.
			if (columns != null && columns.indexOf(columnName, columnName) != -1)
			{
				ColumnDefinition columnDefinition = columns.findColumn(columnName);

				String internalColunName = StringUtils.defaultIfEmpty(columnDefinition.getProperty("other:internalColumnName"), columnName);

				String columnType = columnDefinition.getProperty("other:dataSourceDataType");
				// The type is lowercased so the string checks below match, and an empty type is
				// treated as text.
				columnType = StringUtils.isEmpty(columnType) ? "text" : columnType.toLowerCase();
				FilterOperator op = predicate.getOperator();				

				// A calculated column filters by its result type: calculated(number) becomes
				// number, and without parentheses the type becomes Calculated.
				if (columnType.startsWith("calculated"))
				{
					if (columnType.contains("(") && columnType.endsWith(")"))
						columnType = columnType.substring(columnType.indexOf("(") + 1,
								columnType.indexOf(")"));
					else
						columnType = "Calculated";
				}

				List<String> values = new ArrayList<String>();				
				
				if(op == FilterOperator.IN) {
					TypedValue[] list = getInOperands(predicate);
					if(list == null)
						return null;
					
					// NULL items are dropped. If all items are NULL, values stays empty and the
					// check below returns null.
					for (int i = 0; i < list.length; i++)	
						if (list[i].getType() != DataType.NULL) // NULL equals nothing
							values.add(formatValue(op, columnType, list[i].format("", Locale.US)));
				}
				else {
					// A NULL literal leaves values empty, which only IS and IS_NOT accept.
					TypedValue operand = getLikeOperand(predicate);
					if (operand == null)
						return null;
					else if (operand.getType() == DataType.NULL)
					{ /* skip */ }
					else	
						values.add(formatValue(op, columnType, operand.format("", Locale.US)));
				}				
				
				operator = operatorToCaml(predicate);
				
				// A null operator comes from an untranslatable LIKE. An empty value list is
				// allowed only for the two null tests.
				if (operator == null || values.isEmpty() && !operator.equals("IsNull") && !operator.equals("IsNotNull")) // = NULL: the engine's
					return null;

				return buildCondition(internalColunName, columnType, operator, values, osType);
								
			}
			else
			{
				throw OperationErrorFactory.create(0, ErrorCategory.METADATA, null, "The {0} column is not found.", columnName);
			}
		}
		else if (node instanceof BetweenExpression)
		{
			// nShow 0 means the children are returned without an enclosing <And> or <Or>.
			int nShow = 1;
			// no enclosing operator when a side is a queryoptions or viewid condition or the operator is unknown
			if (((BetweenExpression) node).getRight() instanceof ComparisonPredicate &&
					"queryoptions".equalsIgnoreCase(((ComparisonPredicate) ((BetweenExpression) node).getRight()).getName()) ||
					((BetweenExpression) node).getRight() instanceof ComparisonPredicate &&
					"viewid".equalsIgnoreCase(((ComparisonPredicate) ((BetweenExpression) node).getRight()).getName()) ||
					((BetweenExpression) node).getLeft() instanceof ComparisonPredicate &&
					"queryoptions".equalsIgnoreCase(((ComparisonPredicate) ((BetweenExpression) node).getLeft()).getName()) ||
					((BetweenExpression) node).getLeft() instanceof ComparisonPredicate &&
					"viewid".equalsIgnoreCase(((ComparisonPredicate) ((BetweenExpression) node).getLeft()).getName()) ||
					((BetweenExpression) node).getOperator() == LogicalOperator.Unknown ) nShow = 0;

			String leftClause = null;
			String rightClause = null;
			
			// queryoptions predicates are never translated, leaving that side null. viewid
			// predicates are still translated, just not wrapped.
			if (!(((BetweenExpression) node).getLeft() instanceof ComparisonPredicate) ||
					!"queryoptions".equalsIgnoreCase(((ComparisonPredicate) ((BetweenExpression) node).getLeft()).getName())	)
				leftClause = buildExpression(n, ((BetweenExpression) node).getLeft(), columns, osType);
			
			if (!(((BetweenExpression) node).getRight() instanceof ComparisonPredicate) ||
					!"queryoptions".equalsIgnoreCase(((ComparisonPredicate) ((BetweenExpression) node).getRight()).getName())) 
				rightClause = buildExpression(n, ((BetweenExpression) node).getRight(), columns, osType);
			
			// Any side left untranslated removes the wrapper, so a single surviving child is
			// returned on its own.
			if (leftClause == null || rightClause == null) nShow = 0;
					
			String operator = "";

			StringBuilder sb = new StringBuilder();
			LogicalOperator booleanOperator = ((BetweenExpression) node).getOperator();

			switch (booleanOperator)
			{
				// For And, whichever sides translated are kept, since dropping a conjunct only
				// loosens the filter. Example: left ok and right null gives just the left
				// fragment; both ok gives <And>LR</And>.
				case And:

					if (leftClause != null)
						sb.append(leftClause);
					
					if (rightClause != null)
						sb.append(rightClause);

					operator = "And";
					break;
				// For Or, both sides must translate, since keeping one disjunct would exclude rows
				// only the other matches. Otherwise sb stays empty and null is returned.
				case Or:
					operator = "Or";

					if (leftClause != null && rightClause != null)
					{
						sb.append(leftClause);
						sb.append(rightClause);
					}						
					
					break;
			}
			
			if (nShow != 0)
			{
				return "<" + operator + ">" + sb.toString() + "</" + operator + ">";
			}
			else if (sb.length() == 0)
			{
				// Also reached for an Unknown operator, which appends nothing.
				return null;
			}
			else
			{
				return sb.toString();
			}
		}

		// Node types other than comparisons and And/Or combinations are not translated.
		return null;
	}

	/**
	 * Takes the internalColumnName property, then internalname, then the column's own name, moving
	 * on whenever the earlier value is empty.
	 */
	public String columnInternalName(ColumnDefinition columnDefinition)
	{		
		return StringUtils.isEmpty(columnDefinition.getProperty("other:internalColumnName"))
				? StringUtils.isEmpty(columnDefinition.getProperty("other:internalname")) ? columnDefinition.getName() : columnDefinition.getProperty("other:internalname")
				: columnDefinition.getProperty("other:internalColumnName");
	}
}
