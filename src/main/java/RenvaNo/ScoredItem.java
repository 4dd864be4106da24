package RenvaNo;

// An item that an ItemScorer can score.
public interface ScoredItem {
}
