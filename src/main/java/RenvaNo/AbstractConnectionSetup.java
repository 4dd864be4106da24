package RenvaNo;

import java.util.Hashtable;

// Base of a provider's connection setup: setup() builds attribute sets from the connection's config and registers them by schema name.
public abstract class AbstractConnectionSetup {
	private Hashtable<String, String> config = new Hashtable<String, String>();
	private Hashtable settings = new Hashtable();
	private final Hashtable<String, AttributeMap> registered = new Hashtable<String, AttributeMap>();

	public abstract void setup();

	// the schema whose registered attributes the connection uses
	protected abstract String getSchemaName();

	public void configure(Hashtable<String, String> config, Hashtable settings) {
		this.config = config;
		this.settings = settings;
	}

	protected Hashtable<String, String> getConfig() {
		return config;
	}

	protected Hashtable getSettings() {
		return settings;
	}

	protected void register(String schema, AttributeMap attributes) {
		registered.put(schema.toLowerCase(), attributes);
	}

	// the attributes registered for the configured schema, or null
	public AttributeMap getAttributes() {
		String schema = getSchemaName();
		return schema == null ? null : registered.get(schema.toLowerCase());
	}
}
