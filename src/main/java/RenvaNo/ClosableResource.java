package RenvaNo;

// A resource that holds something open until it is closed (base of SiteContext).
public interface ClosableResource extends AutoCloseable {
	@Override
	void close() throws Exception;
}
