/*
 * Builds an information-schema style ROUTINES result. For every schema in the catalog it lists the
 * procedures, loads each one's parameters and turns them into a row whose other columns are mostly
 * fixed values. Metadata failures are logged and treated as empty, so one failing schema or
 * procedure does not stop the listing.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.List;

final class RoutinesInformationQuery extends InformationSchemaQuery
{
    /**
     * One builder serves every row; buildRoutineRow sets its name and parameters again before each
     * build.
     */
    private RoutineDefinitionBuilder definitionBuilder = new RoutineDefinitionBuilder();

	public RoutinesInformationQuery(QueryContext context, ListDefinition[] fieldDefs) throws Exception
	{
		super(context, fieldDefs);
	}

	@Override
	public QueryResult run() throws Exception
	{
		List rowList = new ArrayList();

		for (SchemaEntry schemaEntry : getCatalog().schemas)
		{
		    LocalizedStringSet[] procedures = new LocalizedStringSet[0];
			
			// If the lookup throws, procedures stays empty and the schema adds no rows.
			try
			{
				procedures = schemaEntry.metadata.getProcedures((String)null, (String)null);
			}
			catch (Exception e)
			{
				if(logger != null)
					logger.log(0, logSource, StringUtils.getErrorMessage(e));
			}
			
			for (LocalizedStringSet procedure : procedures)
			{
			    TablePrivilegeInfo[] parameters = new TablePrivilegeInfo[0];
				
				// If parameters cannot be loaded, the procedure still gets a row, built with an
				// empty parameter array.
				try
				{
				    parameters = schemaEntry.metadata.getProcedureParameters(null, null, procedure.getPath());
				}
				catch (Exception e)
				{
					if(logger != null)
						logger.log(0, logSource, StringUtils.getErrorMessage(e));
				}

				rowList.add(buildRoutineRow(schemaEntry, procedure, parameters));
			}
		}

		return new RowListResult(fieldDefinitions, rowList, queryContext);
	}
	
	private PropertyBag buildRoutineRow(SchemaEntry schemaEntry, LocalizedStringSet procedure, TablePrivilegeInfo[] parameters) throws ServiceException
	{
		PropertyBag row = RecordSetFactory.createDefaultView();
		
		// The procedure path fills both SPECIFIC_NAME and ROUTINE_NAME; its location goes into
		// DATA_TYPE and its description into ROUTINE_COMMENT.
		row.set("SPECIFIC_NAME", procedure.getPath());
		row.set("ROUTINE_CATALOG", "def");
		row.set("ROUTINE_SCHEMA", schemaEntry.name);
		row.set("ROUTINE_NAME", procedure.getPath());
		row.set("ROUTINE_TYPE", "PROCEDURE");
		row.set("DATA_TYPE", procedure.getLocation());
		row.set("ROUTINE_BODY", "SQL");

		definitionBuilder.setName(procedure.getPath());
		definitionBuilder.setParameters(parameters);
		row.set("ROUTINE_DEFINITION", definitionBuilder.build());

		row.set("PARAMETER_STYLE", "SQL");
		row.set("IS_DETERMINISTIC", "YES");
		row.set("SQL_DATA_ACCESS", "CONTAINS SQL");
		row.set("SECURITY_TYPE", "INVOKER");
		row.set("SQL_MODE", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
		row.set("ROUTINE_COMMENT", procedure.getDescription());
		row.set("CHARACTER_SET_CLIENT", "utf8");
		row.set("COLLATION_CONNECTION", "utf8_general_ci");
		row.set("DATABASE_COLLATION", "utf8_general_ci");

		return row;
	}
}
