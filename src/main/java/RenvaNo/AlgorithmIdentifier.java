/*
 * Reads a DER sequence holding an algorithm OID and, when more children follow, a tagged parameter
 * block. For one OID that block is also parsed into a RecordEntry; for any other OID its content
 * bytes are kept as they are.
 */
package RenvaNo;

class AlgorithmIdentifier {

    public String algorithmOid = "";
    public byte[] parameters = null;
    public RecordEntry extraParams = null;

    public void readFrom(AsnDerParser reader) {
        reader.beginSequence();
        algorithmOid = reader.readOid();
        if (reader.hasMoreChildren()) {
            reader.expectTag(160);
            if (algorithmOid.equals("1.2.840.113549.1.9.16.1.4")) {
                reader.expectTag(4);
                reader.beginRawData2();
                extraParams = new RecordEntry();
                extraParams.readFields(reader);
                parameters = reader.endRawData();
                // Closes the inner element; the endElement below closes the outer tagged one.
                reader.endElement();
            } else {
                parameters = reader.readContent();
            }
            reader.endElement();
        }
        reader.endSequence();
    }
}
