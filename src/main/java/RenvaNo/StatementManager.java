package RenvaNo;

import java.util.Hashtable;

// The statements open on a connection by id, with what each keeps (a page provider's state); release forgets one.
public class StatementManager {
	private final Hashtable<Integer, Object> statements = new Hashtable<Integer, Object>();

	public Object release(int id) {
		return statements.remove(id);
	}
}
