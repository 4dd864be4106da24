package RenvaNo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// CreateSchema: writes the schema script ({filename}, else {Location}/{tablename}.rsd) of a list: its TableHref, one attr per column with
// its type as the connection reads them (SharePointConnection4.getColumns), and the schema's read operation; output Result=Success and FileData (the script).
public class CreateSchemaOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		String table = ctx.getInput("tablename");
		if (StringUtils.isNullOrEmpty(table))
			throw ErrorFactory2.error("TableName is required to create a schema file.");
		SharePointConnection4 conn = (SharePointConnection4) ctx.getAttribute("connection");
		try {
			boolean rest = !"SOAP".equalsIgnoreCase(conn.getCachedValue("schema"));
			ListInfo[] lists = conn.getLists(null, null, table);
			String href = lists.length == 0 ? null : lists[0].getProperty("other:TableHref");
			StringBuilder rsd = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n  <api:info title=\"").append(escape(table)).append("\"")
				.append(href == null ? "" : " other:TableHref=\"" + escape(href) + "\"").append(">\n");
			for (ColumnDefinition c : conn.getColumns(null, null, table))
				rsd.append("    <attr name=\"").append(escape(c.getTypeName())).append("\" xs:type=\"").append(xsType(c.getDataType())).append("\"")
					.append(c.isReadOnly() ? " readonly=\"true\"" : "").append(" />\n");
			rsd.append("  </api:info>\n  <api:script method=\"GET\">\n    <api:call op=\"").append(rest ? "rssbus.sharepointrestadoops.executesearch" : "rssbus.sharepointadoops.executeselect")
				.append("\">\n      <api:push/>\n    </api:call>\n  </api:script>\n</api:script>\n");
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
			throw ErrorFactory2.wrap(e, e.getMessage());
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
