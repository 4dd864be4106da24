package RenvaNo;

/**
 * A scoring interface for evaluating items.
 *
 * @param <T> the type of items being scored
 */
public interface ItemScorer<T extends ScoredItem> {

    /**
     * Computes a score for the given item.
     *
     * @param item the item to score
     * @return an integer score for the item
     */
    int score(T item);
}
