/*
 * Holds four optional fields and moves them between a tag-by-tag reader and a writer. readFrom
 * sets only the fields whose tags appear, so absent ones keep their defaults. writeTo leaves out
 * null fields and the default block size, so an object left at its defaults writes an empty
 * sequence.
 */
package RenvaNo;

/**
 * Reads and writes a sequence of four optional context-tagged fields:
 *   [160] primaryBlock   — nested DataCodec
 *   [161] secondaryBlock — nested DataCodec
 *   [162] blockSize      — integer, written only when not 20
 *   [163] payload        — byte string
 */
class TaggedMessage {
    public DataCodec primaryBlock = null;
    public DataCodec secondaryBlock = null;
    /**
     * Reading a message that has no tag 162 leaves this at 20, which matches writeTo leaving the
     * field out when it is 20.
     */
    public int blockSize = 20;
    public byte[] payload    = null;

    public void readFrom(AsnDerParser r) {
        r.beginSequence();

        while (r.hasNext()) {
            int varTag = r.peekTag();

            // Enter the context tag
            r.enterTag(varTag);

            // An unknown tag is entered and exited without reading anything, so the loop goes on
            // to the later fields.
            switch (varTag) {
                case 160:
                    // A new DataCodec is made for each occurrence, so a repeated tag replaces the
                    // earlier block.
                    this.primaryBlock = new DataCodec();
                    this.primaryBlock.readFrom(r);
                    break;

                case 161:
                    this.secondaryBlock = new DataCodec();
                    this.secondaryBlock.readFrom(r);
                    break;

                case 162:
                    this.blockSize = r.readInt();
                    break;

                case 163:
                    this.payload = r.readOctets();
                    break;

                default:
                    break;
            }

            r.exitTag();
        }

        r.endSequence();
    }

    public void writeTo(MessageWriter w) {
        // Sequence
        w.beginSequence();

        // Field 160 — primaryBlock
        if (this.primaryBlock != null) {
            w.beginTag(
                160);
            this.primaryBlock.writeTo(w);
            w.endTag();
        }

        // Field 161 — secondaryBlock
        if (this.secondaryBlock != null) {
            w.beginTag(
                161);
            this.secondaryBlock.writeTo(w);
            w.endTag();
        }

        // Field 162 — blockSize
        if (this.blockSize != 20) {
            w.beginTag(
                162);
            w.writeInt(this.blockSize);
            w.endTag();
        }

        // Field 163 — payload
        if (this.payload != null) {
            w.beginTag(
                163);
            w.writeBytes(2, this.payload);
            w.endTag();
        }

        // Close sequence
        w.endSequence();
    }
}
