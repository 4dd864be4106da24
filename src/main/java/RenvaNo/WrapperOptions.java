package RenvaNo;

// Options of a WrappingConnection: mode 1 caches the metadata (tables, columns, procedures) it reads; limit is the most
// entries kept (negative: no limit).
public class WrapperOptions {
	public interface Factory {
		WrapperOptions create();
	}

	public static final Factory factory = WrapperOptions::new;

	private int mode;
	private int limit = -1;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
