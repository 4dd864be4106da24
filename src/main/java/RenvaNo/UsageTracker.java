package RenvaNo;

// Counts what is read (kind of access and amount) under a key.
public interface UsageTracker {
	void record(String key, int kind, int count);
}
