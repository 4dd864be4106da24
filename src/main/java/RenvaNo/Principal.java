package RenvaNo;

// A table source of FROM (or the target of INSERT/UPDATE/DELETE/ALTER): [catalog.][schema.]name [AS alias],
// a nested join "(a JOIN b)", or a derived table "(SELECT ...) alias"; joins hang off it as a chain:
// a.getJoin() -> Binding(type, b, condition); b.getJoin() -> next Binding ... Immutable: change it through a Builder.
public class Principal implements SchemaOwner, Duplicable {
	private String catalog;
	private String schema;
	private String name;
	private String alias;
	private Binding join;
	private Principal nested;
	private Feature query;
	private Role role;
	private SyncSpec syncSpec;
	private CloneableList<Expression> filters = new CloneableList<Expression>();
	private CloneableList<String> hints = new CloneableList<String>();
	private Claim claim;
	// the table's metadata, attached once the table is looked up (not part of the syntax)
	private TableInfo definition;

	private Principal() {
	}

	public static Builder builder(String catalog, String schema, String name) {
		return new Builder(catalog, schema, name);
	}

	public static Builder create(String catalog, String schema, String name) {
		return new Builder(catalog, schema, name);
	}

	public static Builder of(String catalog, String schema, String name) {
		return new Builder(catalog, schema, name);
	}

	public static Builder ofName(String name) {
		return new Builder(null, null, name);
	}

	public static Builder named(String name) {
		return new Builder(null, null, name);
	}

	public static Builder aliasBuilder(String alias) {
		return new Builder(null, null, null).alias(alias);
	}

	public static Builder toBuilder(Principal p) {
		return new Builder(p);
	}

	// a dotted name as written, e.g. [cat].[dbo].[t] or "cat"."t"; quotes are removed
	public static Builder parse(String text) {
		java.util.List<String> parts = new java.util.ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		char close = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (close != 0) {
				if (c == close && i + 1 < text.length() && text.charAt(i + 1) == close) {
					sb.append(c);
					i++;
				} else if (c == close) {
					close = 0;
				} else {
					sb.append(c);
				}
			} else if (c == '[' || c == '"' || c == '`') {
				close = c == '[' ? ']' : c;
			} else if (c == '.') {
				parts.add(sb.toString().trim());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		parts.add(sb.toString().trim());
		int n = parts.size();
		return new Builder(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
	}

	public static Builder ofNestedJoin(Principal nested) {
		return new Builder(null, null, null).nestedTable(nested);
	}

	public static Builder ofNestedQuery(Feature query) {
		return new Builder(null, null, null).feature(query);
	}

	public TableInfo getDefinition() {
		return definition;
	}

	public void setDefinition(TableInfo definition) {
		this.definition = definition;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	// the catalog and schema under their SharePoint names (site, web)
	public String getSite() {
		return catalog;
	}

	public String getWeb() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getTable() {
		return name;
	}

	public String getTableName() {
		return name;
	}

	public String getSchemaName() {
		return schema;
	}

	public String getAlias() {
		return alias;
	}

	// catalog.schema.name, skipping the parts not given
	public String getFullName() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { catalog, schema, name }) {
			if (part != null) {
				sb.append(sb.length() > 0 ? "." : "").append(part);
			}
		}
		return sb.toString();
	}

	public String getQualifiedName() {
		return alias != null ? alias : getFullName();
	}

	public String getDisplayName() {
		return getFullName();
	}

	// the table name, and the name columns qualify the table with (alias, else name): RelationMatcher compares them
	public String getSource() {
		return name;
	}

	public String getTarget() {
		return alias != null ? alias : name;
	}

	// the name that qualifies columns read without a table of their own
	public String getDefaultName() {
		return getTarget();
	}

	public Binding getFirst() {
		return join;
	}

	public Binding getJoin() {
		return join;
	}

	public boolean hasJoin() {
		return join != null;
	}

	public Binding getBinding() {
		return join;
	}

	public boolean hasBinding() {
		return join != null;
	}

	// the joins of the chain, in order
	public ExpressionList<Binding> getJoins() {
		ExpressionList<Binding> list = new ExpressionList<Binding>();
		for (Binding b = join; b != null; b = b.getSource().getJoin()) {
			list.add(b);
		}
		return list;
	}

	// this table with the join added at the end of its chain
	public Principal addJoin(Binding binding) {
		if (join == null) {
			return new Builder(this).join(binding).build();
		}
		return new Builder(this).join(join.withSource(join.getSource().addJoin(binding))).build();
	}

	public Principal getNested() {
		return nested;
	}

	public boolean isNested() {
		return nested != null;
	}

	public Principal getNestedTable() {
		return nested;
	}

	public boolean hasNestedTable() {
		return nested != null;
	}

	public Principal getNestedJoin() {
		return nested;
	}

	public Principal getSubqueryName() {
		return nested;
	}

	public Feature getNestedQuery() {
		return query;
	}

	// the grammar has no LATERAL, views or VALUES lists as table sources
	public boolean isLateral() {
		return false;
	}

	public boolean isView() {
		return false;
	}

	public Feature getView() {
		return query;
	}

	public boolean isExpressionList() {
		return false;
	}

	public ExpressionList<NamedSchemaElement> getExpressionList() {
		return new ExpressionList<NamedSchemaElement>();
	}

	public Claim getTableFunction() {
		return claim;
	}

	public Principal getSubquery() {
		return getSubquerySource();
	}

	// the source tables of the derived table or nested join
	public Principal getSubquerySource() {
		return nested != null ? nested : query instanceof FromTable ? ((FromTable) query).getSource() : null;
	}

	public boolean isSubquery() {
		return query != null || nested != null;
	}

	public boolean hasSubquery() {
		return query != null;
	}

	// the query of a derived table
	public Feature getQuery() {
		return query;
	}

	public boolean isTable() {
		return query == null && nested == null && name != null;
	}

	public boolean isAliasOnly() {
		return name == null && alias != null && !isSubquery();
	}

	public boolean isTemporary() {
		return name != null && name.startsWith("#");
	}

	public boolean isResolved() {
		return catalog != null && schema != null;
	}

	public Role getRole() {
		return role;
	}

	public SyncSpec getSyncSpec() {
		return syncSpec;
	}

	public CloneableList<Expression> getFilters() {
		return filters;
	}

	public CloneableList<String> getHints() {
		return hints;
	}

	@Override
	public Object clone() {
		return new Builder(this).build();
	}

	public static class Builder {
		private final Principal p = new Principal();

		public Builder(String catalog, String schema, String name) {
			p.catalog = catalog;
			p.schema = schema;
			p.name = name;
		}

		public Builder(Principal from) {
			this(from.catalog, from.schema, from.name);
			p.alias = from.alias;
			p.join = from.join;
			p.nested = from.nested;
			p.query = from.query;
			p.role = from.role;
			p.syncSpec = from.syncSpec;
			p.filters = from.filters;
			p.hints = from.hints;
			p.claim = from.claim;
		}

		public Builder catalog(String catalog) {
			p.catalog = catalog;
			return this;
		}

		public Builder schema(String schema) {
			p.schema = schema;
			return this;
		}

		public Builder alias(String alias) {
			p.alias = alias;
			return this;
		}

		public Builder withAlias(String alias) {
			return alias(alias);
		}

		public Builder join(Binding join) {
			p.join = join;
			return this;
		}

		public Builder setJoin(Binding join) {
			return join(join);
		}

		public Builder binding(Binding join) {
			return join(join);
		}

		// replaces the join chain by the given joins, in order
		public Builder joins(CloneableList<Binding> joins) {
			p.join = null;
			for (int i = joins == null ? -1 : joins.size() - 1; i >= 0; i--) {
				Binding b = joins.get(i);
				p.join = b.withSource(new Builder(b.getSource()).join(p.join).build());
			}
			return this;
		}

		public Builder withColumns(Binding join) {
			return join(join);
		}

		public Builder withBlock(Feature query) {
			return feature(query);
		}

		public Builder claim(Claim claim) {
			p.claim = claim;
			return this;
		}

		public Builder withClaim(Claim claim) {
			return claim(claim);
		}

		public Builder withTableFunction(Claim claim) {
			return claim(claim);
		}

		public Builder nestedTable(Principal nested) {
			p.nested = nested;
			return this;
		}

		public Builder subquery(Principal nested) {
			return nestedTable(nested);
		}

		public Builder source(Principal nested) {
			return nestedTable(nested);
		}

		public Builder withSubquery(Principal nested) {
			return nestedTable(nested);
		}

		public Builder feature(Feature query) {
			p.query = query;
			return this;
		}

		public Builder subquery(InsertStatement query) {
			return feature((Feature) query);
		}

		public Builder statement(InsertStatement query) {
			return feature((Feature) query);
		}

		public Builder role(Role role) {
			p.role = role;
			return this;
		}

		public Builder withRole(Role role) {
			return role(role);
		}

		public Builder syncSpec(SyncSpec spec) {
			p.syncSpec = spec;
			return this;
		}

		public Builder pivot(SyncSpec spec) {
			return syncSpec(spec);
		}

		public Builder filters(CloneableList<Expression> filters) {
			p.filters = filters == null ? new CloneableList<Expression>() : filters;
			return this;
		}

		public Builder hints(CloneableList<String> hints) {
			p.hints = hints == null ? new CloneableList<String>() : hints;
			return this;
		}

		public String getFullName() {
			return p.getFullName();
		}

		public Principal build() {
			return new Builder(p).p;
		}
	}
}
