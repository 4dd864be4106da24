package RenvaNo;

// A parsed statement as a plan reads it from its context's query (every Node is one).
public interface JoinConstraint {
}
