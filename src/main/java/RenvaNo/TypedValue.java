package RenvaNo;

import java.math.BigDecimal;
import java.util.Locale;

// A literal value with its kind: the text as written and the value it stands for.
public class TypedValue implements Duplicable {
	private static final TypedValue NULL = new TypedValue(DataType.NULL, null);
	private static final TypedValue TRUE = new TypedValue(DataType.BOOLEAN, "TRUE");
	private static final TypedValue FALSE = new TypedValue(DataType.BOOLEAN, "FALSE");

	private final DataType type;
	private final int sqlType;
	private final Object value;

	public TypedValue(DataType type, String text) {
		this.type = text == null ? DataType.NULL : type;
		this.sqlType = this.type.getSqlType();
		this.value = parse(this.type, text);
	}

	// a value of a JDBC type; the kind is derived from the type when not given
	public TypedValue(int sqlType, Object value, DataType type) {
		this.type = value == null ? DataType.NULL : type != null ? type : DataType.fromSqlType(sqlType);
		this.sqlType = sqlType;
		this.value = value;
	}

	private static Object parse(DataType type, String text) {
		if (type == DataType.NULL) {
			return null;
		}
		if (type == DataType.BOOLEAN) {
			return Boolean.valueOf("TRUE".equalsIgnoreCase(text.trim()) || "1".equals(text.trim()));
		}
		if (type == DataType.NUMBER) {
			BigDecimal d = new BigDecimal(text.trim());
			if (d.scale() <= 0 && d.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0) {
				return Long.valueOf(d.longValueExact());
			}
			return d;
		}
		return text;
	}

	public static TypedValue getNull() {
		return NULL;
	}

	public static TypedValue getTrue() {
		return TRUE;
	}

	public static TypedValue getFalse() {
		return FALSE;
	}

	public DataType getType() {
		return type;
	}

	public DataType getDataType() {
		return type;
	}

	public DataType getKind() {
		return type;
	}

	public int getSqlType() {
		return sqlType;
	}

	public Object getValue() {
		return value;
	}

	public boolean isNull() {
		return value == null;
	}

	// the value as text, or nullText for NULL
	public String format(String nullText) {
		if (value == null) {
			return nullText;
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value instanceof Boolean ? ((Boolean) value ? "TRUE" : "FALSE") : value.toString();
	}

	public String format(String nullText, Locale locale) {
		return format(nullText);
	}

	public String asString(String nullText) {
		return format(nullText);
	}

	public String getString(String nullText) {
		return format(nullText);
	}

	public boolean getBoolean(boolean nullValue) {
		return toBoolean(nullValue);
	}

	public boolean toBoolean(boolean nullValue) {
		if (value == null) {
			return nullValue;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String s = value.toString().trim();
		return "TRUE".equalsIgnoreCase(s) || "1".equals(s);
	}

	public long asLong(long nullValue) {
		if (value == null) {
			return nullValue;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		return new BigDecimal(value.toString().trim()).longValue();
	}

	@Override
	public Object clone() {
		return this;
	}
}
