package RenvaNo;

class StringPair {
	public String name = "";

	public String value = "";

	public void readFields(MessageReader reader) {
		reader.beginSequence();
		this.name = reader.readTime();
		this.value = reader.readTime();
		reader.endSequence();
	}

	public void writeFields(MessageWriter writer) {
		writer.beginSequence();
		writer.writeString(this.name);
		writer.writeString(this.value);
		writer.endSequence();
	}

}
