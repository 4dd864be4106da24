/*
 * Reads one element with the given tag, holding an OID and then raw bytes, and closes it.
 */
package RenvaNo;

class DerEntry {

    public String tag = "";
    public byte[] value = EmptyBytes.EMPTY;

    public void readFrom(AsnDerParser reader, int expectedTag) {
        reader.expectTag(expectedTag);
        tag = reader.readOid();
        value = reader.readRaw();
        reader.endElement();
    }
}
