package RenvaNo;

// The frame of a window (OVER (... ROWS|RANGE ...)), kept as written.
public class OrderBy {
	private final String frame;

	public OrderBy(String frame) {
		this.frame = frame;
	}

	public String getFrame() {
		return frame;
	}
}
