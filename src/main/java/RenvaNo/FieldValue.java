/*
 * Reads one DER field: tag 128 keeps the raw content bytes, and any other tag is parsed into an
 * Element.
 */
package RenvaNo;

class FieldValue {

  public Element element = null;
  public byte[] binaryValue = null;

  public void readFrom(AsnDerParser reader) {
    if (reader.getTag() == 128) {
      binaryValue = reader.readContent();
    } else {
      element = new Element();
      element.readFrom(reader);
    }
  }

}
