/*
 * Declares a sink for text output. Implementations accept entries, notes, warnings, errors, debug
 * text, fields, records, summaries, details and plain lines, most of them tagged with a type and a
 * path, and also provide a flush call.
 */
package RenvaNo;

public interface MessageSink2
{

	public void writeEntry(String msg, String type, int status, String path);

	public void writeNote(String msg, String type, String path);

	public void flush();

	public void writeWarning(String msg, String type, int status, String path);

	public void writeCode(int level, String path);

	public void writeField(String msg, String path);

	public void writeRecord(String msg, String type, String path, String text);

	public void writeError(String msg, String type, String path);

	public void writeDebug(String msg, String type, String path);

	public void writeLine(String msg);

	public void writeSummary(String msg, String type, String path, String text);

	public void writeDetail(int id, String msg, int status, String type, String path, String name, String text, int level);

}
