package RenvaNo;

// JsonValueType under the names of JsonRequestBody's callers (an enum value is written as its number)
public final class ValueType {
	public static final JsonValueType TEXT = JsonValueType.STRING;
	public static final JsonValueType BOOL = JsonValueType.BOOLEAN;
	public static final JsonValueType ENUM = JsonValueType.NUMBER;
}
