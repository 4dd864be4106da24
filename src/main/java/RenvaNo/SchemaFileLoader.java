package RenvaNo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Finds the schema files (*.rsd) of the connection's Location folder, its schema definition and the schema's built-in ones (schema/NAME, SchemaCatalog)
// and writes them as table rows.
public class SchemaFileLoader {
	private static final Pattern INFO = Pattern.compile("<api:info\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*\"([^\"]*)\"");

	// the files of Location whose name matches the SQL LIKE pattern (e.g. %.rsd), sorted by name
	public static ArrayList<SchemaFile> find(String pattern, ClientConnection settings) throws ServiceException {
		ArrayList<SchemaFile> list = new ArrayList<SchemaFile>();
		String location = settings == null ? null : settings.getPath();
		File[] files = StringUtils.isNullOrEmpty(location) ? null : new File(location).listFiles();
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		for (File f : files) {
			if (!f.isFile() || !LikePattern.matches(f.getName(), pattern, false))
				continue;
			String file = f.getName();
			SchemaFile schema = new SchemaFile(file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file, f.getPath());
			try {
				readInfo(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), schema);
			} catch (java.io.IOException e) {
				throw OperationErrorFactory.wrap(e, e.getMessage());
			}
			list.add(schema);
		}
		// the other scripts of the schema (ClientConnection.getScriptNames: a schema definition's, the built-in ones, SchemaCatalog's), unless a file has the name
		try {
			SharePointDataProvider provider = settings == null ? null : settings.getProvider();
			for (String file : provider == null ? new ArrayList<String>() : settings.getScriptNames()) {
				String name = file.substring(0, file.lastIndexOf('.'));
				if (!LikePattern.matches(file, pattern, false) || list.stream().anyMatch(s -> s.getName().equalsIgnoreCase(name)))
					continue;
				ObjectLocation script = settings.findScript(file);
				if (script == null || script.content == null)
					script = provider.resolveObjectName(file, 2);
				if (script == null || script.content == null)
					continue;
				SchemaFile schema = new SchemaFile(name, null);
				readInfo(script.content, schema);
				list.add(schema);
			}
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
		return list;
	}

	// the attributes of the script's api:info element
	private static void readInfo(String text, SchemaFile schema) {
		Matcher m = INFO.matcher(text);
		if (m.find()) {
			Matcher a = ATTR.matcher(m.group(1));
			while (a.find())
				schema.getProperties().put(a.group(1), a.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&amp;", "&"));
		}
	}

	// one table row per file: name, type, description and the other: attributes of its api:info
	public static void write(ArrayList<SchemaFile> list, RequestContext context) throws ServiceException {
		ClientConnection conn = context.getAttribute("connection") instanceof ClientConnection ? (ClientConnection) context.getAttribute("connection") : null;
		for (SchemaFile file : list) {
			Map<String, String> p = file.getProperties();
			context.setOutput("BaseCatalogName", conn != null ? conn.getCatalog() : "CData");
			context.setOutput("BaseSchemaName", conn != null ? conn.getSchema() : "REST");
			context.setOutput("TableName", file.getName());
			context.setOutput("TableType", p.entrySet().stream().anyMatch(e -> e.getKey().equalsIgnoreCase("other:tabletype") && e.getValue().equalsIgnoreCase("view")) ? "VIEW" : "TABLE");
			context.setOutput("Description", StringUtils.defaultIfEmpty(p.get("desc"), StringUtils.defaultIfEmpty(p.get("description"), "")));
			for (Map.Entry<String, String> e : p.entrySet())
				if (e.getKey().startsWith("other:") || e.getKey().startsWith("Is"))
					context.setOutput(e.getKey(), e.getValue());
			context.commitRow();
		}
	}
}
