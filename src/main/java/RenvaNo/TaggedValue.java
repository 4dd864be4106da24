/*
 * Parses a DER SEQUENCE made of an OID name, an attributes codec and optional values. value stays
 * null when nothing follows the attributes, and read never changes enabled.
 */
package RenvaNo;

class TaggedValue
{
    public String    name      = "";
    public DataCodec attributes= new DataCodec();
    public ValueList value     = null;
    public boolean   enabled   = true;

    public void read(AsnDerParser reader)
    {
        reader.beginSequence();
        name = reader.readOid();
        attributes.read(reader);
        if ( reader.hasMoreChildren() ) {
            value = new ValueList();
            // With the constructed bit 0x20 set, the next element is an [0] wrapper read as
            // several octet strings. Otherwise a single octet string is read.
            if( (reader.getTag() & 0x20) == 0x20 ) {
              reader.expectTag(0xA0);
              while ( reader.hasMoreChildren() ) {
                 value.add(reader.readOctetString());
              }
              reader.endElement();
            } else {
              value.add(reader.readOctetString());
            }
        }
        reader.endSequence();
    }
}
