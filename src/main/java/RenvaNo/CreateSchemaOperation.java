package RenvaNo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// CreateSchema: writes the schema script ({filename}, else {Location}/{tablename}.rsd) of a list: one api:attr per column as the
// connection reads them (SharePointConnection4.getColumns); output Result=Success and FileData (the script).
public class CreateSchemaOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		String table = ctx.getInput("tablename");
		if (StringUtils.isNullOrEmpty(table))
			throw ErrorFactory2.error("TableName is required to create a schema file.");
		SharePointConnection4 conn = (SharePointConnection4) ctx.getAttribute("connection");
		try {
			StringBuilder rsd = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n  <api:info title=\"").append(escape(table)).append("\">\n");
			for (ColumnDefinition c : conn.getColumns(null, null, table))
				rsd.append("    <attr name=\"").append(escape(c.getTypeName())).append("\" xs:type=\"").append(xsType(c.getSystemDataType())).append("\"")
					.append(c.isReadOnly() ? " readonly=\"true\"" : "").append(" />\n");
			rsd.append("  </api:info>\n  <api:script method=\"GET\">\n    <api:call op=\"rssbus.sharepointrestadoops.executesearch\">\n      <api:push/>\n    </api:call>\n  </api:script>\n</api:script>\n");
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

	// the script type of a column's data type name (System.Int32, Double, Boolean, DateTime...)
	private static String xsType(String type) {
		String t = type == null ? "" : type.toLowerCase();
		return t.contains("int") ? "int" : t.contains("double") || t.contains("decimal") || t.contains("single") ? "double"
			: t.contains("bool") ? "boolean" : t.contains("date") ? "datetime" : "string";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
