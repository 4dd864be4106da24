/*
 * Decodes one DER-encoded record into public fields. A fixed run of version, OID name, header,
 * content bytes and a generalized-time label is followed by optional elements told apart by their
 * tags. Absent elements leave the initial values in place.
 */
package RenvaNo;

import java.util.Vector;

class RecordEntry {
  public
  int              version = 1;
  public
  String           name = "";
  public
  RecordHeader header = new RecordHeader();
  public
  byte[]           payload = EmptyBytes.EMPTY;
  public
  String           label = "";
  public
  AuthData          auth = null;
  public
  boolean          flag = false;
  public
  byte[]           token = null;
  public
  ExtraData     extra = null;
  public
  Vector<RecordItem> entries = null;

  /**
   * Consumes one SEQUENCE from the parser's current position; the existing header object is
   * decoded in place.
   */
  public void readFields(AsnDerParser decoder) {
    decoder.beginSequence();
    this.version = decoder.readInt32();
    this.name = decoder.readOid();
    this.header.decode(decoder);
    this.payload = decoder.readContent();
    this.label = decoder.readGeneralizedTime();
    // Optional parts are tested in a fixed order (SEQUENCE, BOOLEAN, INTEGER, then context tags 0
    // and 1), so each is recognised only in that order.
    if (decoder.hasMoreChildren()) {
      if (decoder.getTag() == 0x30) {
        this.auth = new AuthData();
        this.auth.decode(decoder);
      }
      if (decoder.hasMoreChildren() && decoder.getTag() == 0x01) {
        this.flag = decoder.readBoolean();
      }
      if (decoder.hasMoreChildren() && decoder.getTag() == 0x02) {
        this.token = decoder.readContent();
      }
      if (decoder.hasMoreChildren() && decoder.getTag() == 0xA0) {
        decoder.expectTag(0xA0);
        this.extra = new ExtraData();
        this.extra.decode(decoder);
        decoder.endElement();
      }
      if (decoder.hasMoreChildren() && decoder.getTag() == 0xA1) {
        this.entries = new Vector<RecordItem>();
        RecordItem.decodeAll(decoder, 0xA1, this.entries);
      }
    }
    decoder.endSequence();
  }
}
