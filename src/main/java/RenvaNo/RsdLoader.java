package RenvaNo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Reads the columns (<attr .../> elements) of a table's schema file (ClientConnection.findScript: Location, schema definition, built in) and writes them as column rows.
public class RsdLoader {
	private static final Pattern ATTR_ELEMENT = Pattern.compile("<attr\\b([^>]*?)/?>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*\"([^\"]*)\"");

	public static List<RsdEntry> load(String table, String fileName, ClientConnection settings) throws ProtocolException {
		List<RsdEntry> list = new ArrayList<RsdEntry>();
		ObjectLocation script = settings == null ? null : settings.findScript(fileName);
		if (script == null)
			return list;
		String text = script.content;
		try {
			if (text == null)
				text = new String(Files.readAllBytes(new File(script.filePath).toPath()), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
		Matcher m = ATTR_ELEMENT.matcher(text);
		while (m.find()) {
			Matcher a = ATTR.matcher(m.group(1));
			java.util.Map<String, String> attrs = new java.util.LinkedHashMap<String, String>();
			while (a.find())
				attrs.put(a.group(1), a.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
			if (attrs.get("name") == null)
				continue;
			RsdEntry entry = new RsdEntry(table, attrs.remove("name"));
			entry.getAttributes().putAll(attrs);
			list.add(entry);
		}
		return list;
	}

	public static void save(List<?> records, RequestContext context) throws ServiceException {
		for (Object o : records) {
			PropertyBag row = (PropertyBag) o;
			for (String name : row.getNames())
				context.setOutput(name, row.get(name));
			context.commitRow();
		}
	}
}
