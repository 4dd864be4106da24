package RenvaNo;

// Base of the SOAP query builders: the CAML text of a SELECT (buildCaml) and the columns a statement sets to NULL.
public abstract class BaseQueryBuilder
{
	public abstract String buildCaml(String name, Feature select, SchemaContext columns, String osType,
			boolean addListIdFilter, boolean webFlag, boolean selectColumnsFlag) throws ServiceException;

	// name is "CAMLQuery" (the <Query> element) or "SPSelectColumns" (comma-separated internal field names)
	public String buildQueryString(String name, Feature select, SchemaContext columns, String osType,
			boolean addListIdFilter, boolean webFlag, boolean selectColumnsFlag) throws ServiceException
	{
		return buildCaml(name, select, columns, osType, addListIdFilter, webFlag, selectColumnsFlag);
	}

	// The columns the statement's SET list (or column list) assigns NULL, comma-separated: they are written as empty values.
	public String getSelectedFields(Node statement)
	{
		StringBuilder sb = new StringBuilder();
		CloneableList<? extends NamedSchemaElement> elements = statement == null ? null : statement.getElements();
		for (int i = 0; elements != null && i < elements.size(); i++)
		{
			Expression value = elements.get(i).getBaseType();
			if (value != null && value.isEvaluable() && value.evaluate().isNull())
			{
				if (sb.length() > 0)
					sb.append(",");
				sb.append(elements.get(i).getName());
			}
		}
		return sb.toString();
	}

	public String getClearedColumns(Node statement)
	{
		return getSelectedFields(statement);
	}
}
