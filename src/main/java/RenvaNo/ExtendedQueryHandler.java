package RenvaNo;

public interface ExtendedQueryHandler extends ResultListener {
}
