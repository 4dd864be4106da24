/*
 * Immutable holder for two strings; the constructor accepts any values, including null.
 */
package RenvaNo;

final class NamePair {
   public final String first;
   public final String second;

   public NamePair(String first, String second) {
      this.first = first;
      this.second = second;
   }
}
