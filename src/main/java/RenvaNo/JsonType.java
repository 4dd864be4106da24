package RenvaNo;

// JsonValueType under another name
public final class JsonType {
	public static final JsonValueType STRING = JsonValueType.STRING;
	public static final JsonValueType BOOLEAN = JsonValueType.BOOLEAN;
	public static final JsonValueType NUMBER = JsonValueType.NUMBER;
}
