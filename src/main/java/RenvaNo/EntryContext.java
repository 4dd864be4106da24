package RenvaNo;

// Context passed with the events dispatched to the handlers of a tree element group.
public interface EntryContext {
}
