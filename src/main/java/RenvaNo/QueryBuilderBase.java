package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// Turns a SELECT on one table into OData query options ($select, $filter, $orderby, $top, $skip, $expand). Whatever it cannot
// express is recorded as a client filter (the engine evaluates it over the returned rows); then $top/$skip are not sent.
public class QueryBuilderBase {
	protected boolean providerSpecific;
	protected boolean selectSupported = true;
	protected boolean orderBySupported = true;
	protected boolean filterSupported = true;
	// "ExpandAll": every navigation property of the selected columns is expanded
	protected String expandMode = "";
	protected int maxFilterLength = -1;
	protected SchemaContext columns;

	private String select = "";
	private String filter = "";
	private String orderBy = "";
	private final List<String> expands = new ArrayList<String>();
	private int top = -1;
	private int skip = -1;
	private final Hashtable<QueryClause, List<Object>> clientFilters = new Hashtable<QueryClause, List<Object>>();

	// a side of a comparison: the column (text = its OData name) or the literal value(s)
	public static class Operand {
		public String text;
		public ConnectionParser.ValueType type;
		public List<String> values = new ArrayList<String>();
		private final ColumnInfo column;

		public Operand(ColumnInfo column, String text, ConnectionParser.ValueType type) {
			this.column = column;
			this.text = text;
			this.type = type;
		}

		public ColumnInfo getColumn() {
			return column;
		}
	}

	public void applySchema(SchemaContext schema) {
		this.columns = schema;
	}

	public void setSchema(SchemaContext schema) {
		this.columns = schema;
	}

	// the columns of the table (a schema given in place of the list)
	public void setList(SchemaContext schema) {
		this.columns = schema;
	}

	public void setExpand(String mode) {
		this.expandMode = mode;
	}

	// the navigation properties the query expands, comma separated
	public String getExpandNames() {
		return String.join(",", expands);
	}

	public void configureQuery(InsertStatement statement) throws ProtocolException {
		select = filter = orderBy = "";
		expands.clear();
		clientFilters.clear();
		top = skip = -1;
		if (selectSupported)
			select = buildSelect(statement, new ArrayList<String>());
		for (int i = 0; StringUtils.equalsIgnoreCase(expandMode, "ExpandAll") && columns != null && i < columns.getColumnCount(); i++) {
			String nav = columns.getColumn(i).getValue("other:navproperty");
			if (!StringUtils.isNullOrEmpty(nav) && !expands.contains(nav))
				expands.add(nav);
		}
		if (filterSupported) {
			StringBuilder where = new StringBuilder();
			for (Expression part : BaseQueryFilter.conjuncts(statement.getWhere())) {
				StringBuilder one = new StringBuilder();
				if (translateNode(one, new StringBuilder(), part, true, new Hashtable<String, String>(), null) != TranslationResult.NONE && one.length() > 0)
					where.append(where.length() > 0 ? " and " : "").append(one);
			}
			if (maxFilterLength != -1 && where.length() > maxFilterLength) {
				addClientFilter(QueryClause.Where, statement.getWhere());
				where.setLength(0);
			}
			filter = where.toString();
		} else if (statement.getWhere() != null) {
			addClientFilter(QueryClause.Where, statement.getWhere());
		}
		StringBuilder order = new StringBuilder();
		for (OrderByItem item : statement.getOrderBy()) {
			Expression e = item.getExpression();
			if (!orderBySupported || !(e instanceof ColumnNode) || columns == null || !columns.hasColumn(((ColumnNode) e).getName())) {
				addClientFilter(QueryClause.OrderBy, item);
				order.setLength(0);
				break;
			}
			order.append(order.length() > 0 ? "," : "").append(odataPath(((ColumnNode) e).getName()))
					.append(item.getDirection() == SortDirection.Desc ? " desc" : "");
		}
		orderBy = order.toString();
		if (clientFilters.isEmpty()) { // a statement of grouped rows is not given whole (ClientConnection.partOf)
			top = intValue(statement.getLimit());
			skip = intValue(statement.getOffset());
		}
	}

	private static int intValue(Expression e) {
		try {
			return e != null && e.isEvaluable() ? Integer.parseInt(e.evaluate().format(null).trim()) : -1;
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	public String getSelect() {
		return select;
	}

	public String getFilter() {
		return filter;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public int getTop() {
		return top;
	}

	public int getSkip() {
		return skip;
	}

	public boolean hasClientFilters() {
		return !clientFilters.isEmpty();
	}

	// the $select of the select list; keys gets the selected names
	public String buildSelect(InsertStatement ast, List<String> keys) throws ProtocolException {
		StringBuilder sb = new StringBuilder();
		List<String> wildcardExclusions = new ArrayList<String>();
		for (NamedSchemaElement e : ast.getColumns()) {
			if (e instanceof IdExpression) {
				if (sb.indexOf("*") == -1)
					sb.insert(0, sb.length() > 0 ? "*," : "*");
				for (int i = 0; columns != null && i < columns.getColumnCount(); i++)
					if (!StringUtils.isNullOrEmpty(columns.getColumn(i).getValue("other:navproperty")))
						appendSelectColumn(columns.getColumn(i), resolveColumnName(columns.getColumn(i).getName(), columns), sb, keys);
			} else if (e instanceof ColumnNode && columns != null) {
				appendPropertyColumn(ast, (ColumnNode) e, keys, wildcardExclusions, sb);
			}
		}
		return sb.toString();
	}

	protected void appendPropertyColumn(InsertStatement ast, ColumnNode node, List<String> keys, List<String> wildcardExclusions,
			StringBuilder select) throws ProtocolException {
		if (!columns.hasColumn(node.getName()))
			return;
		appendSelectColumn(columns.getColumn(node.getName()), resolveColumnName(node.getName(), columns), select, keys);
	}

	// adds name (a lookup column selects navproperty/field and expands navproperty)
	protected void appendSelectColumn(ColumnInfo column, String name, StringBuilder select, List<String> keys) throws ProtocolException {
		String nav = column.getValue("other:navproperty");
		String item = name;
		if (!StringUtils.isNullOrEmpty(nav)) {
			item = nav + "/" + StringUtils.getOrDefault(column.getValue("other:internalcolumnname"), "Title");
			if (!expands.contains(nav))
				expands.add(nav);
		}
		if (!(("," + select + ",").contains("," + item + ","))) {
			select.append(select.length() > 0 ? "," : "").append(item);
			keys.add(name);
		}
	}

	// the OData name of a column (its internal name when it has one)
	protected String resolveColumnName(String name, SchemaContext columns) {
		ColumnDefinition c = columns == null ? null : columns.getColumn(name);
		String internal = c == null ? null : c.getValue("other:internalcolumnname");
		return StringUtils.isNullOrEmpty(internal) ? name : internal;
	}

	// the path of a column in $filter/$orderby (navproperty/field for a lookup column, whose navproperty is expanded)
	private String odataPath(String name) {
		ColumnDefinition c = columns.getColumn(name);
		String nav = c == null ? null : c.getValue("other:navproperty");
		if (StringUtils.isNullOrEmpty(nav))
			return resolveColumnName(name, columns);
		if (!expands.contains(nav))
			expands.add(nav);
		return nav + "/" + StringUtils.getOrDefault(c.getValue("other:internalcolumnname"), "Title");
	}

	protected void addClientFilter(QueryClause clause, Object e) {
		clientFilters.computeIfAbsent(clause, c -> new ArrayList<Object>()).add(e);
	}

	// appends the $filter text of node to filter
	protected TranslationResult translateNode(StringBuilder filter, StringBuilder parents, Expression node, boolean required,
			Hashtable<String, String> pathParams, String nodeAlias) throws ProtocolException {
		if (node instanceof BetweenExpression) {
			BetweenExpression b = (BetweenExpression) node;
			boolean and = b.getOperator() == LogicalOperator.And;
			StringBuilder l = new StringBuilder(), r = new StringBuilder();
			TranslationResult lr = translateNode(l, parents, b.getLeft(), required, pathParams, nodeAlias);
			TranslationResult rr = translateNode(r, parents, b.getRight(), required, pathParams, nodeAlias);
			boolean lf = lr == TranslationResult.FULL && l.length() > 0, rf = rr == TranslationResult.FULL && r.length() > 0;
			if (lf && rf) {
				filter.append('(').append(l).append(and ? " and " : " or ").append(r).append(')');
				return TranslationResult.FULL;
			}
			if (and && (lr != TranslationResult.NONE && l.length() > 0 || rr != TranslationResult.NONE && r.length() > 0)) {
				filter.append(l.length() > 0 && lr != TranslationResult.NONE ? l : r);
				return TranslationResult.PARTIAL;
			}
			if (!and)
				addClientFilter(QueryClause.Where, node);
			return TranslationResult.NONE;
		}
		if (node instanceof NotExpression) {
			StringBuilder inner = new StringBuilder();
			if (translateNode(inner, parents, ((NotExpression) node).getOperand(), required, pathParams, nodeAlias) == TranslationResult.FULL && inner.length() > 0) {
				filter.append("not (").append(inner).append(')');
				return TranslationResult.FULL;
			}
			addClientFilter(QueryClause.Where, node);
			return TranslationResult.NONE;
		}
		String text = node instanceof ComparisonPredicate ? translateComparison((ComparisonPredicate) node) : null;
		if (StringUtils.isNullOrEmpty(text)) {
			addClientFilter(QueryClause.Where, node);
			return TranslationResult.NONE;
		}
		filter.append(text);
		return TranslationResult.FULL;
	}

	private String translateComparison(ComparisonPredicate cp) throws ProtocolException {
		boolean reversed = !(cp.getLeft() instanceof ColumnNode) && cp.getRight() instanceof ColumnNode;
		Expression col = reversed ? cp.getRight() : cp.getLeft();
		Expression val = reversed ? cp.getLeft() : cp.getRight();
		if (!(col instanceof ColumnNode) || columns == null || !columns.hasColumn(((ColumnNode) col).getName()))
			return null;
		ColumnDefinition column = columns.getColumn(((ColumnNode) col).getName());
		String dbType = column.getValue("other:internaldatatype");
		Operand left = new Operand(column, odataPath(((ColumnNode) col).getName()), ConnectionParser.ValueType.NULL);
		Operand right = new Operand(null, null, valueType(dbType, column.getValue("DataTypeName")));
		Expression[] values = val instanceof ConcatExpression ? ((ConcatExpression) val).getOperands() : new Expression[] { val };
		for (Expression v : values) {
			if (v == null)
				continue;
			if (v instanceof ColumnNode || !v.isEvaluable())
				return null;
			right.values.add(v.evaluate().format(null));
		}
		FilterOperator op = cp.getOperator();
		if (reversed)
			op = op == FilterOperator.BIGGER ? FilterOperator.SMALLER : op == FilterOperator.SMALLER ? FilterOperator.BIGGER
					: op == FilterOperator.BIGGER_EQUAL ? FilterOperator.SMALLER_EQUAL : op == FilterOperator.SMALLER_EQUAL ? FilterOperator.BIGGER_EQUAL : op;
		String delim = right.type == ConnectionParser.ValueType.STRING ? "'" : right.type == ConnectionParser.ValueType.DATETIME ? "datetime'" : "";
		if (op == FilterOperator.IN || op == FilterOperator.NOT_IN) {
			if (right.values.isEmpty())
				return null;
			String s = buildInClause(left, right, dbType, delim, delim.isEmpty() ? "" : "'", "''", cp);
			return cp.isNegated() && !s.isEmpty() ? "not " + s : s;
		}
		if (op == FilterOperator.IS || op == FilterOperator.IS_NOT) {
			right.text = "null";
			return buildComparison(left, op == FilterOperator.IS ^ cp.isNegated() ? "eq" : "ne", right, "null");
		}
		if (right.values.size() != 1)
			return null;
		String value = right.values.get(0);
		if (op == FilterOperator.LIKE) {
			if (right.type != ConnectionParser.ValueType.STRING)
				return null;
			return cp.isNegated() ? null : translateStringPredicate(new FilterTerm(left.text, null), new FilterTerm(null, value)); // NOT LIKE: the engine's
		}
		String o = odataOperator(op);
		if (o == null)
			return null;
		if (cp.isNegated())
			o = odataOperator(negate(op));
		right.text = formatValue(value, dbType, delim, "''");
		return buildComparison(left, o, right, "null");
	}

	private static String odataOperator(FilterOperator op) {
		switch (op) {
			case EQUAL: return "eq";
			case NOT_EQUAL: return "ne";
			case BIGGER: return "gt";
			case BIGGER_EQUAL: return "ge";
			case SMALLER: return "lt";
			case SMALLER_EQUAL: return "le";
			default: return null;
		}
	}

	private static FilterOperator negate(FilterOperator op) {
		switch (op) {
			case EQUAL: return FilterOperator.NOT_EQUAL;
			case NOT_EQUAL: return FilterOperator.EQUAL;
			case BIGGER: return FilterOperator.SMALLER_EQUAL;
			case BIGGER_EQUAL: return FilterOperator.SMALLER;
			case SMALLER: return FilterOperator.BIGGER_EQUAL;
			default: return FilterOperator.BIGGER;
		}
	}

	private static ConnectionParser.ValueType valueType(String edmType, String sqlType) {
		String t = (StringUtils.isNullOrEmpty(edmType) ? sqlType : edmType);
		t = t == null ? "" : t.toLowerCase();
		if (t.contains("bool") || t.equals("bit"))
			return ConnectionParser.ValueType.BOOLEAN;
		if (t.contains("date") || t.contains("time"))
			return ConnectionParser.ValueType.DATETIME;
		if (t.contains("int") || t.contains("double") || t.contains("decimal") || t.contains("single") || t.contains("float") || t.contains("byte")
				|| t.contains("long") || t.contains("numeric"))
			return ConnectionParser.ValueType.NUMBER;
		return ConnectionParser.ValueType.STRING;
	}

	protected String buildComparison(Operand leftExpr, String operator, Operand rightExpr, String rightNull) {
		return leftExpr.text + " " + operator + " " + (rightExpr.text == null ? rightNull : rightExpr.text);
	}

	// LIKE as startswith/endswith/substringof, "" when the pattern has no OData equivalent
	protected String translateStringPredicate(FilterTerm left, FilterTerm right) {
		String v = "'" + StringUtils.replace(LikePattern.strip(right.value), "'", "''") + "'";
		switch (LikePattern.classify(right.value)) {
			case Equals: return left.text + " eq " + v;
			case StartsWith: return "startswith(" + left.text + "," + v + ")";
			case EndsWith: return "endswith(" + left.text + "," + v + ")";
			case Contains: return "substringof(" + v + "," + left.text + ")";
			default: return "";
		}
	}

	protected String buildInClause(Operand leftSide, Operand rightSide, String dbName, String formatDelim, String formatEndDelim,
			String formatEscape, ComparisonPredicate expression) throws ProtocolException {
		StringBuilder clause = new StringBuilder();
		for (String value : rightSide.values) {
			String formatted = formatValue(value, dbName, formatDelim, formatEscape);
			if (expression.getOperator() == FilterOperator.NOT_IN)
				clause.append(clause.length() > 0 ? " and " : "").append(leftSide.text).append(" ne ").append(formatted);
			else
				clause.append(clause.length() > 0 ? " or " : "").append(leftSide.text).append(" eq ").append(formatted);
		}
		return clause.length() > 0 ? "(" + clause + ")" : "";
	}

	// the text of an operand in the filter (a literal operand formatted, a column as its name)
	protected String formatOperand(Operand operand, String dbName, String formatDelim, String formatEndDelim) throws ProtocolException {
		if (operand.getColumn() != null || operand.values.isEmpty())
			return operand.text;
		return formatValue(operand.values.get(0), dbName, operand.type == ConnectionParser.ValueType.STRING ? formatDelim : "", "''");
	}

	// an OData literal: 'text' (quote doubled), datetime'...', true/false, a number as it is
	protected String formatValue(String value, String dbType, String formatDelim, String formatEscape) throws ProtocolException {
		if (value == null)
			return "null";
		if (StringUtils.equalsIgnoreCase(dbType, "Edm.Boolean"))
			return StringUtils.toBoolean(value, false) ? "true" : "false";
		if (StringUtils.isNullOrEmpty(formatDelim))
			return value.trim().matches("[-+]?[0-9.]+([eE][-+]?[0-9]+)?|(?i)true|(?i)false") ? value.trim() : "'" + StringUtils.replace(value, "'", "''") + "'";
		String end = formatDelim.endsWith("'") ? "'" : formatDelim;
		if (formatDelim.startsWith("datetime"))
			value = DateUtils.parse(value, false, true).format("yyyy-MM-dd'T'HH:mm:ss'Z'"); // the local time as UTC, as SOAP's CAML (+0000)
		return formatDelim + StringUtils.replace(value, "'", formatEscape == null ? "''" : formatEscape) + end;
	}
}
