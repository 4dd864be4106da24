package RenvaNo;

// Filter applied to strings passed to event handlers.
public interface StringFilter {
}
