package RenvaNo;

// Handler of the events dispatched by an ElementGroup.
public interface EventHandler {
    void handle(StringFilter filter, int symbol, String element, int line, int index, int error, EntryContext context);
}
