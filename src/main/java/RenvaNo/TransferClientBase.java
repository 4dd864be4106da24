package RenvaNo;

import java.util.Hashtable;
import java.util.Vector;

// Base of a transfer client over items I and a transfer state S: its config settings (validateConfigProperty may
// refuse some), the state it starts with, the row/column/table buffers a listing is read into, the ConnectorApi events.
public abstract class TransferClientBase<I, O, S> implements ConnectorApi {
	private final Hashtable<String, String> settings = new Hashtable<>();
	protected S state;

	public TransferClientBase(Object listener, Object options, int kind) {
		state = createState();
	}

	protected abstract S createState();

	protected abstract Vector getRowBuffer();

	protected abstract Vector getColumnBuffer();

	protected abstract Vector getTableBuffer();

	protected String validateConfigProperty(PropertyRequest request) throws CryptoException {
		if (request.isGet())
			return settings.getOrDefault(request.getName().toLowerCase(), "");
		settings.put(request.getName().toLowerCase(), request.getValue());
		return "";
	}
}
