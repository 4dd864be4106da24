/*
 * Holds the product name, version and encoding as public, non-final static strings.
 */
package RenvaNo;

public class DriverInfo {

    public static String PRODUCT_NAME = "Examplesoft MySQL Remoting";

    public static String VERSION = "5.0.0";

	public static String ENCODING = "utf8";
}
