/*
 * Holds a lowercased product name in a public static field that any code can reassign, because it
 * is not final.
 */
package RenvaNo;

public class ProductConstants {
   public static String productName = "SharePoint".toLowerCase();
}
