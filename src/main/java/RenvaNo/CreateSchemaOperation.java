package RenvaNo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// CreateSchema: writes the schema script ({filename}, else {Location}/{tablename}.rsd) of a list: the list's other: attributes (TableHref,
// islist...), one attr per column with its type, key and other: attributes (internal name and type, pseudo-column mark) as the connection
// reads them (SharePointContext.getColumns), and a part per method calling the schema's select, insert, update and delete operations;
// output Result=Success and FileData (the script).
public class CreateSchemaOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		String table = ctx.getInput("tablename");
		if (StringUtils.isNullOrEmpty(table))
			throw OperationErrorFactory.error("TableName is required to create a schema file.");
		SharePointContext conn = (SharePointContext) ctx.getAttribute("connection");
		try {
			boolean rest = !"SOAP".equalsIgnoreCase(conn.getCachedValue("schema"));
			ListInfo[] lists = conn.getLists(null, null, table);
			StringBuilder rsd = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n  <api:info title=\"").append(escape(table)).append("\"");
			for (java.util.Map.Entry<String, String> e : lists.length == 0 ? new java.util.HashMap<String, String>().entrySet() : lists[0].getProperties().entrySet())
				if (e.getKey().startsWith("other:"))
					rsd.append(" ").append(e.getKey()).append("=\"").append(escape(e.getValue())).append("\"");
			rsd.append(">\n");
			for (ColumnDefinition c : conn.getColumns(null, null, table)) {
				rsd.append("    <attr name=\"").append(escape(c.getColumnName())).append("\" xs:type=\"").append(xsType(c.getDataType())).append("\"")
					.append(c.isKey() ? " key=\"true\"" : "").append(c.isReadOnly() ? " readonly=\"true\"" : "");
				for (String name : c.getKeys())
					if (name.startsWith("other:"))
						rsd.append(" ").append(name).append("=\"").append(escape(c.getValue(name))).append("\"");
				rsd.append(" />\n");
			}
			rsd.append("  </api:info>\n");
			String ops = rest ? "rssbus.sharepointrestadoops." : "rssbus.sharepointadoops.";
			String[][] parts = { { "GET", rest ? "executesearch" : "executeselect" }, { "POST", "executeinsert" }, { "MERGE", "executeupdate" }, { "DELETE", "executedelete" } };
			for (String[] part : parts)
				rsd.append("  <api:script method=\"").append(part[0]).append("\">\n    <api:call op=\"").append(ops).append(part[1]).append("\">\n      <api:push/>\n    </api:call>\n  </api:script>\n");
			rsd.append("</api:script>\n");
			String file = ctx.getInput("filename");
			if (StringUtils.isNullOrEmpty(file) && !StringUtils.isNullOrEmpty(conn.getPath()))
				file = new File(conn.getPath(), table + ".rsd").getPath();
			if (!StringUtils.isNullOrEmpty(file))
				Files.write(new File(file).toPath(), rsd.toString().getBytes(StandardCharsets.UTF_8));
			ctx.setOutput("Result", "Success");
			ctx.setOutput("FileData", rsd.toString());
			ctx.commitRow();
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
	}

	// the script type of a column's data type (java.sql.Types)
	private static String xsType(int type) {
		switch (type) {
		case java.sql.Types.INTEGER: case java.sql.Types.SMALLINT: case java.sql.Types.TINYINT: return "int";
		case java.sql.Types.BIGINT: return "long";
		case java.sql.Types.DOUBLE: case java.sql.Types.FLOAT: case java.sql.Types.REAL: case java.sql.Types.DECIMAL: case java.sql.Types.NUMERIC: return "double";
		case java.sql.Types.BOOLEAN: case java.sql.Types.BIT: return "boolean";
		case java.sql.Types.DATE: case java.sql.Types.TIME: case java.sql.Types.TIMESTAMP: return "datetime";
		default: return "string";
		}
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
