package RenvaNo;

// The pieces of a split text (the StringList under the Azure connector's name).
public class SplitResult extends StringList {
}
