package RenvaNo;

// Another name for an operation (Describable) whose result rows are processed by a caller.
public interface ResultProcessor extends Describable {
}
