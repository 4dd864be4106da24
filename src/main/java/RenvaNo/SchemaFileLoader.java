package RenvaNo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Finds the schema files (*.rsd) of the connection's Location folder and writes them as table rows.
public class SchemaFileLoader {
	private static final Pattern INFO = Pattern.compile("<api:info\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*\"([^\"]*)\"");

	// the files of Location whose name matches the SQL LIKE pattern (e.g. %.rsd), sorted by name
	public static ArrayList<SchemaFile> find(String pattern, ClientConnection settings) throws ServiceException {
		ArrayList<SchemaFile> list = new ArrayList<SchemaFile>();
		String location = settings == null ? null : settings.getPath();
		File[] files = StringUtils.isNullOrEmpty(location) ? null : new File(location).listFiles();
		if (files == null)
			return list;
		Arrays.sort(files);
		String regex = "(?i)" + Pattern.quote(pattern).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
		for (File f : files) {
			if (!f.isFile() || !f.getName().matches(regex))
				continue;
			String file = f.getName();
			SchemaFile schema = new SchemaFile(file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file, f.getPath());
			try {
				Matcher m = INFO.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				if (m.find()) {
					Matcher a = ATTR.matcher(m.group(1));
					while (a.find())
						schema.getProperties().put(a.group(1), a.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
				}
			} catch (java.io.IOException e) {
				throw ErrorFactory2.wrap(e, e.getMessage());
			}
			list.add(schema);
		}
		return list;
	}

	// one table row per file: name, type, description and the other: attributes of its api:info
	public static void write(ArrayList<SchemaFile> list, RequestContext context) throws ServiceException {
		ClientConnection conn = context.getAttribute("connection") instanceof ClientConnection ? (ClientConnection) context.getAttribute("connection") : null;
		for (SchemaFile file : list) {
			Map<String, String> p = file.getProperties();
			context.setOutput("BaseCatalogName", conn != null ? conn.getCatalog() : "CData");
			context.setOutput("BaseSchemaName", conn != null ? conn.getSchema() : "REST");
			context.setOutput("TableName", file.getName());
			context.setOutput("TableType", StringUtils.equalsIgnoreCase(p.get("other:tabletype"), "view") ? "VIEW" : "TABLE");
			context.setOutput("Description", StringUtils.defaultIfEmpty(p.get("desc"), ""));
			for (Map.Entry<String, String> e : p.entrySet())
				if (e.getKey().startsWith("other:") || e.getKey().startsWith("Is"))
					context.setOutput(e.getKey(), e.getValue());
			context.commitRow();
		}
	}
}
