package RenvaNo;

// NumberParser under CeilingFormatter's name.
public class NumberFormats extends NumberParser {
}
