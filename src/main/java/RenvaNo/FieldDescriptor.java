package RenvaNo;

import java.util.Vector;

public class FieldDescriptor
{
	public String name;
	public String type;
	public String lengthString;
	public String description;
	public boolean readOnly;

	public Vector keys = new Vector();
	public Vector values = new Vector();
	/**
	 * names is the same Vector object as keys, not a copy. An add through either one shows in
	 * both.
	 */
	public Vector names = keys;
	// the uri of a deferred (not expanded) navigation property
	public String deferredUri;
}
