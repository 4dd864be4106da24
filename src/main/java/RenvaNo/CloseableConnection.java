package RenvaNo;

// A data-access connection layer that has its own resources to close (DelegatingDatabase passes close() down the stack).
public interface CloseableConnection extends ClosableResource {
}
