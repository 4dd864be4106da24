package RenvaNo;

// Settings and buffer of an XML text writer of a feed component: indentation, default namespace, the text so far.
class XmlWriter {
	private final StringBuilder text = new StringBuilder();
	private boolean indent = false;
	private String defaultNamespace = "";
	private boolean disposed = false;

	XmlWriter(Object owner, Object target) {
	}

	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	public void setDefaultNamespace(String namespace) {
		defaultNamespace = namespace;
	}

	public void clear() {
		text.setLength(0);
	}

	public void dispose() {
		clear();
		disposed = true;
	}
}
