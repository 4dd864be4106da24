package RenvaNo;

// How a JsonBuilder value is written: a quoted string, or a bare boolean/number
public enum JsonValueType {
	STRING, BOOLEAN, NUMBER
}
