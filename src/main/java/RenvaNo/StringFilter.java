package RenvaNo;

// Filter applied to strings passed to event handlers.
public interface StringFilter {
	String filter(String text);
}
