package RenvaNo;

import java.util.Hashtable;

// A table schema file (NAME.rsd) of the connection's Location: the table name and the attributes of its api:info element.
public class SchemaFile {
	private final String name;
	private final String path;
	private final Hashtable<String, String> properties = new Hashtable<String, String>();

	public SchemaFile(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public Hashtable<String, String> getProperties() {
		return properties;
	}
}
