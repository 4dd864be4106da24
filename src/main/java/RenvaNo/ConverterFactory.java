package RenvaNo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

// Converts the values of a cursor column to the Java type of a java.sql.Types code (temporal columns also read the connection's date formats).
public class ConverterFactory implements TypeHandler {
	private final int columnType;
	private final String[] dateFormats;

	ConverterFactory(ColumnDefinition column, String[] dateFormats) {
		this.columnType = column == null ? Types.OTHER : column.getMaxLength();
		this.dateFormats = dateFormats;
	}

	public static ValueConverter create(ServerContext context, ColumnDefinition column) {
		return new ConverterFactory(column, null);
	}

	// value as the Java type JDBC gives for type (String, Integer, Long, BigDecimal, Timestamp...); other types as they are
	public static Object convert(Object value, int type, int scale, String[] dateFormats) {
		if (value == null)
			return null;
		switch (type) {
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
			return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
		case Types.BIT: case Types.BOOLEAN:
			if (value instanceof Boolean)
				return value;
			return value instanceof Number ? ((Number) value).doubleValue() != 0 : Converter.toBoolean(value.toString());
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
			return toNumber(value).intValue();
		case Types.BIGINT:
			try {
				return toNumber(value).toBigInteger().longValueExact();
			} catch (ArithmeticException e) {
				throw ErrorFactory.create("BIGINT value is out of range: {0}", value);
			}
		case Types.REAL:
			return toNumber(value).floatValue();
		case Types.FLOAT: case Types.DOUBLE:
			return toNumber(value).doubleValue();
		case Types.NUMERIC: case Types.DECIMAL:
			return scale < 0 ? toNumber(value) : toNumber(value).setScale(scale, RoundingMode.HALF_UP);
		case Types.DATE:
			return java.sql.Date.valueOf(toDateTime(value, dateFormats).toLocalDate());
		case Types.TIME:
			return Time.valueOf(toDateTime(value, dateFormats).toLocalTime());
		case Types.TIMESTAMP:
			return Timestamp.valueOf(toDateTime(value, dateFormats));
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
			return value instanceof byte[] ? value : value.toString().getBytes(StandardCharsets.UTF_8);
		default:
			return value;
		}
	}

	static BigDecimal toNumber(Object value) {
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		if (value instanceof Boolean)
			return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
		if (value instanceof Number || value instanceof String)
			return new BigDecimal(value.toString().trim());
		throw new IllegalArgumentException("Cannot convert a " + value.getClass().getSimpleName() + " to a number.");
	}

	// a date/time value, or a text read with the preferred formats, then ISO 8601 and the forms DateUtils knows, in local time
	static LocalDateTime toDateTime(Object value, String[] dateFormats) {
		if (value instanceof Timestamp)
			return ((Timestamp) value).toLocalDateTime();
		if (value instanceof java.sql.Date)
			return ((java.sql.Date) value).toLocalDate().atStartOfDay();
		if (value instanceof Time)
			return ((Time) value).toLocalTime().atDate(LocalDate.of(1970, 1, 1));
		if (value instanceof java.util.Date)
			return LocalDateTime.ofInstant(((java.util.Date) value).toInstant(), ZoneId.systemDefault());
		if (value instanceof LocalDateTime)
			return (LocalDateTime) value;
		if (value instanceof LocalDate)
			return ((LocalDate) value).atStartOfDay();
		if (value instanceof Number)
			return LocalDateTime.ofInstant(Instant.ofEpochMilli(((Number) value).longValue()), ZoneId.systemDefault());
		String s = value.toString().trim();
		for (int i = 0; dateFormats != null && i < dateFormats.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(dateFormats[i]);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			java.util.Date date = format.parse(s, pos);
			if (date != null && pos.getIndex() == s.length())
				return toDateTime(date, null);
		}
		try {
			return OffsetDateTime.parse(s).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
		} catch (DateTimeParseException e) {
		}
		try {
			return LocalDateTime.parse(s.replace(' ', 'T'));
		} catch (DateTimeParseException e) {
		}
		try {
			return LocalTime.parse(s).atDate(LocalDate.of(1970, 1, 1));
		} catch (DateTimeParseException e) {
		}
		return LocalDateTime.ofInstant(Instant.ofEpochSecond(DateUtils.parse(s, false, true).getEpochSeconds()), ZoneId.systemDefault());
	}

	@Override
	public Object convert(Object value, int targetType, int targetLength) throws Exception {
		return convert(value, targetType == -99 ? columnType : targetType, targetLength, dateFormats);
	}

	@Override
	public Object convertValue(Object value, int valueType, int targetType, Object defaultValue) throws Exception {
		return value == null ? defaultValue : convert(value, targetType, -1);
	}

	@Override
	public String getString(Object value, String format) throws Exception {
		if (format != null && (value instanceof java.util.Date || value instanceof java.time.temporal.Temporal))
			return new SimpleDateFormat(format).format(Timestamp.valueOf(toDateTime(value, dateFormats)));
		return (String) convert(value, Types.VARCHAR, -1);
	}

	@Override
	public long getLong(Object value, long defaultValue) throws Exception {
		return value == null ? defaultValue : (Long) convert(value, Types.BIGINT, -1);
	}

	@Override
	public int getInt(Object value, int defaultValue) throws Exception {
		return value == null ? defaultValue : (Integer) convert(value, Types.INTEGER, -1);
	}

	@Override
	public byte[] getBytes(Object value, Charset charset, byte[] defaultValue) throws Exception {
		if (value == null)
			return defaultValue;
		return value instanceof byte[] ? (byte[]) value : value.toString().getBytes(charset == null ? StandardCharsets.UTF_8 : charset);
	}

	@Override
	public boolean getBoolean(Object value, boolean defaultValue) throws Exception {
		return value == null ? defaultValue : (Boolean) convert(value, Types.BOOLEAN, -1);
	}

	@Override
	public double getDouble(Object value, double defaultValue) throws Exception {
		return value == null ? defaultValue : (Double) convert(value, Types.DOUBLE, -1);
	}

	@Override
	public BigDecimal getDecimal(Object value, BigDecimal defaultValue) throws Exception {
		return value == null ? defaultValue : (BigDecimal) convert(value, Types.DECIMAL, -1);
	}

	@Override
	public DateUtils getTypedValue(Object value, DateUtils defaultValue) throws Exception {
		if (value == null || value instanceof DateUtils)
			return value == null ? defaultValue : (DateUtils) value;
		return DateUtils.parse(toDateTime(value, dateFormats).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
	}
}
