package RenvaNo;

// The owner of a SOAP request (ListViewRequest keeps it), marked as the receiver of the request's rows.
public interface ParentContext {
}
