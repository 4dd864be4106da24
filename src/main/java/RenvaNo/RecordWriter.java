/*
 * Writer contract for record output. It covers audit entries, plus codes, tags, marks, headers and
 * footers keyed by an int category. It also covers labeled, numbered and indexed items with a
 * qualifier, text rows and lines, and byte payloads through writeBlob and writeBinary, some with a
 * boolean flag array.
 */
package RenvaNo;

public interface RecordWriter
{
	void logAudit(String string1, String string2, String string3, int cat, String string4);
	void writeCode(int cat, String string);
	void writeEntry(String string1, int cat, String string2);
	void writeTag(int cat, String string);
	void writeMark(int cat, String string);
	void writeBlob(int q, String qualifier, int cat, String string1, String string2, byte[] value);
	void writeText(String string1, String string2, String string3);
	void writeLabeled(int q, String qualifier, String string);
	void writeNumbered(int q, String qualifier, int cat, String string1);
	void writeIndexed(int q, String qualifier, int cat, String string1);
	void writeFlags(int q, String qualifier, int cat, String string, boolean[] set);
	void writeFooter(int cat, String string);
	void writeHeader(int cat, String string);
	void writeBinary(byte[] value, String string1, String string2, String string3, boolean[] set);
	void writeLine(String string);
	void writeRow(String string1, String string2, String string3, String qualifier, String value);
}
