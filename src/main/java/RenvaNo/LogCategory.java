package RenvaNo;

// A log category (e.g. "Engine", "Security"): the path that a DiagnosticLogger records with each message.
public class LogCategory implements CategoryPath {
	private final StringBuilder path;

	public LogCategory(String name) {
		path = new StringBuilder(name == null ? "" : name);
	}

	// the category below this one
	public LogCategory resolve(String name) {
		return new LogCategory(path.length() == 0 ? name : path + "." + name);
	}

	// this category with its {n} placeholders filled in
	public LogCategory format(Object... args) {
		return new LogCategory(ErrorFactory.format(path.toString(), args));
	}

	public CategoryPath addName(String name) {
		if (path.length() > 0)
			path.append('.');
		path.append(name);
		return this;
	}

	public CategoryPath addRaw(String raw) {
		path.append(raw);
		return this;
	}

	public CategoryPath addNumber(long number) {
		path.append('[').append(number).append(']');
		return this;
	}

	public CategoryPath addKey(String key) {
		return addName(key);
	}

	public CategoryPath addValue(String value) {
		path.append('=').append(value);
		return this;
	}

	public String build() {
		return path.toString();
	}

	public String toUrl() {
		return build().replace('.', '/');
	}

	public String getPath() {
		return build();
	}

	public void appendTo(StringBuilder builder) {
		builder.append(path);
	}

	public String toString() {
		return build();
	}
}
