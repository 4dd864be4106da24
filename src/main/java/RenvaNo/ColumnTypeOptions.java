package RenvaNo;

// Options of cache table changes: the mode (1: an existing table is kept and altered) and flags (32: column data types may be changed).
public class ColumnTypeOptions {
	public static final int ALTER_TYPES = 32;
	public final int mode;
	public int flags;

	public ColumnTypeOptions(int mode, int flags) {
		this.mode = mode;
		this.flags = flags;
	}

	public ColumnTypeOptions copy() {
		return new ColumnTypeOptions(mode, flags);
	}

	public boolean hasMode(int mode) {
		return this.mode == mode;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}
}
