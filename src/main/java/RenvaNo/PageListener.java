package RenvaNo;

// Told the paging token (rows@next) of the rows an execution outputs.
public interface PageListener {
    void setPage(String token);
}
