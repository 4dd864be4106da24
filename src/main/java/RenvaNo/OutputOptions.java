package RenvaNo;

// Output settings shared by writers and output sinks.
public class OutputOptions {
	private String charset = "UTF-8";

	public void setCharset(String charset) {
		this.charset = charset;
	}
}
