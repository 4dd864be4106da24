/*
 * Receives parsed content as callbacks between begin and end: names, text, data, directives,
 * attribute values, and errors at a character position.
 */
package RenvaNo;

public interface ContentWriter {
	public void begin();

	public void writeName(String name);

	public void reportError(int charPos, String errName);

	public void writeDirective(String directive);

	public void writeText(String text);

	public void end();

	public void writeData(String text);

	public void writeAttributeValue(String attrval);
}
