/*
 * A name and value pair, read from a DER sequence of two entries and written back as a sequence of
 * two strings.
 */
package RenvaNo;

class StringPair {
	public String name = "";

	public String value = "";

	public void decode(AsnDerParser reader) {
		reader.beginSequence();
		this.name = reader.readTime();
		this.value = reader.readTime();
		reader.endSequence();
	}

	public void encode(MessageWriter writer) {
		writer.beginSequence();
		writer.writeString(this.name);
		writer.writeString(this.value);
		writer.endSequence();
	}

}
