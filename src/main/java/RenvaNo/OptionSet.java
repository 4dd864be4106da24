package RenvaNo;

// Options of an HTTP exchange; the OAuth clients read the mode: 0 sends the client id and secret as HTTP Basic
// authorization, any other mode as form fields.
public class OptionSet {
	private int mode;

	public OptionSet(Object parent, Object configuration) {
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
