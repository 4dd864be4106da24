/*
 * Reads one DER element with the given tag: an integer count, an optional header, a values codec
 * and an octet-string payload.
 */
package RenvaNo;

class RowPacket
{
    public int       count   = 0;
    public DataCodec header  = null;
    public DataCodec values  = new DataCodec();
    public byte[]    payload = EmptyBytes.EMPTY;

    public void read(AsnDerParser reader, int tag)
    {
        reader.expectTag(tag);
        count = reader.readInt32();
        // The header is read only when the next tag is 0xA0; otherwise it stays null.
        if ( reader.getTag() == 0xA0 ) {
            header = new DataCodec();
            header.read(reader, 0xA0);
        }
        values.read(reader);
        payload = reader.readOctetString();
        reader.endElement();
    }
}
