package RenvaNo;

/**
 * After a single load call exactly one of the two records is non-null, chosen by the reader's
 * current tag.
 */
class ColumnHolder {
    public SnapshotState listRecord = null;
    public TaggedField fieldRecord = null;

    // Tag 0xA1 carries a field record; any other tag carries a list record.
    public void load(AsnDerParser messageReader) {
        if (messageReader.getTag() == 0xA1) {
            this.fieldRecord = new TaggedField();
            this.fieldRecord.decode(messageReader, 0xA1);
        }
        else {
            this.listRecord = new SnapshotState();
            this.listRecord.readFrom(messageReader);
        }
    }
}
