/*
 * Decodes an element whose content may hold, in this order, a run of entries (tag 48), a first
 * option (tag 160) and a second option (tag 161). Each part that is absent leaves its field null.
 */
package RenvaNo;

import java.util.Vector;

class AsnTaggedBlock {
   public Vector<AsnEntry> entries = null;
   public AsnFirstOption firstOption = null;
   public AsnSecondOption secondOption = null;

   public void decode(AsnDerParser parser, int elementTag) {
      parser.enterElement(elementTag);
      // Each check peeks at the tag without consuming it, so a part that appears out of this order
      // is not read by these checks.
      if (parser.hasMoreContent() && parser.peekTag() == 48) {
         this.entries = new Vector<>();
         AsnEntry.decodeAll(parser, this.entries);
      }

      if (parser.hasMoreContent() && parser.peekTag() == 160) {
         this.firstOption = new AsnFirstOption();
         this.firstOption.decode(parser, 160);
      }

      if (parser.hasMoreContent() && parser.peekTag() == 161) {
         this.secondOption = new AsnSecondOption();
         this.secondOption.decode(parser, 161);
      }

      parser.exitElement();
   }
}
