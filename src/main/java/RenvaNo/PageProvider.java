package RenvaNo;

// A provider of result pages: the token of the next page is given to it.
public interface PageProvider {
    void setQueryText(String token);

    // the next page starts after this token (such as the id of the last row read)
    default void advance(String token) {
        setQueryText(token);
    }
}
