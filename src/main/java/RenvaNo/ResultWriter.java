/*
 * Declares the write calls a result sink must provide, each taking positional values such as ints,
 * longs, strings, flag arrays or byte arrays; only the signatures are fixed, not an output format.
 */
package RenvaNo;

public interface ResultWriter {

	void writeStringAt(int p0, String p1);
	void writeNamedInt(String p0, int p1, String p2);
	void writeIntString(int p0, String p1);
	void writeInt(int p0);
	void writeCode(int p0, String p1);
	void writePair(String p0, String p1);
	void writeTriple(int p0, String p1, String p2);
	void writeFlags(String p2, boolean[] p3);
	void writeColumnInfo(String p0, String p1, String title, String p3, String p4, boolean p5);
	void writeBinary(byte[] p0, String p1, String p2, String p3, boolean[] p4);
	void writeText(String p0);
	void writeLength(int p0);
	void writeNamedIntPair(String p0, int p1, String p2);
	void writeRecord(int p0, long p1, int p3, byte[] p4);
}
