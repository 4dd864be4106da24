/*
 * Maps an encryption strength level of 1, 2 or 3 to a key size of 16, 24 or 32 and keeps half of
 * it; any other level throws an IOException.
 */
package RenvaNo;

import java.io.IOException;

class AesKeyStrength {
   private int keySize = 0;
   private int halfKeySize = 0;

   public int getKeySize() {
      return this.keySize;
   }

   public int getHalfKeySize() {
      return this.halfKeySize;
   }

   public AesKeyStrength(int strength) throws IOException {
      if (strength == 3) {
         this.keySize = 32;
      } else if (strength == 2) {
         this.keySize = 24;
      } else {
         if (strength != 1) {
            throw new IOException("Unknown level of AES encryption strength.");
         }

         this.keySize = 16;
      }

      // For example, level 2 gives a key size of 24 and a half size of 12.
      this.halfKeySize = this.keySize / 2;
   }
}
