/*
 * Extends SchemaConnection with source information, a limit setter and a header table.
 */
package RenvaNo;

import java.util.Hashtable;

public interface ResponseSettings extends SchemaConnection {

	SourceInfo getSourceInfo();
	void setLimit(int limit);
	Hashtable getHeaders();

}
