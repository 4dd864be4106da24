package RenvaNo;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;

// The functions the rewriters and dialects call by name and the engine evaluates itself: CURRENT_TIMESTAMP
// (NowFunctionRewriter), CURRENT_DATE (CurrentDateFunctionHandler), DATE_FORMAT (DateFormatRewriter), OCTET_LENGTH
// (OctetLengthRewriter), DATEPART (DatePartRewriter, MicrosecondExtractMapper), SUBSTRINGOF (the REST server function),
// CHARINDEX, SEARCH and CONTAINS (SharePointDialect's PredicateRewriter), NEGATE (NativeSqliteDialect), UPPER and LOWER
// (ColumnTransform's built-ins), CAST(value AS type), and MySQL's IFNULL, IF, LOCATE and LCASE (Connector/J's INFORMATION_SCHEMA
// queries through the remoting daemon). A NULL argument gives NULL (but to IFNULL and IF).
class StandardFunction extends SqlFunction {
	static final String[] NAMES = { "CURRENT_TIMESTAMP", "CURRENT_DATE", "DATE_FORMAT", "OCTET_LENGTH", "DATEPART", "SUBSTRINGOF", "CHARINDEX", "CONTAINS", "CAST", "NEGATE", "SEARCH", "UPPER", "LOWER", "IFNULL", "IF", "LOCATE", "LCASE" };
	private static final int[][] ARGS = { { 0, 0 }, { 0, 0 }, { 2, 2 }, { 1, 1 }, { 2, 2 }, { 2, 2 }, { 2, 3 }, { 2, 2 }, { 2, 2 }, { 1, 1 }, { 2, -1 }, { 1, 1 }, { 1, 1 }, { 2, 2 }, { 3, 3 }, { 2, 3 }, { 1, 1 } };
	// the result types (java.sql.Types); CAST's is its type's (castType), NEGATE's its argument's
	private static final int[] TYPES = { Types.TIMESTAMP, Types.DATE, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.BOOLEAN, Types.INTEGER, Types.BOOLEAN, Types.OTHER, Types.OTHER,
			Types.BOOLEAN, Types.VARCHAR, Types.VARCHAR, Types.OTHER, Types.OTHER, Types.INTEGER, Types.VARCHAR };
	private final String name;

	StandardFunction(FunctionLibrary library, String name) {
		super(library, name, TYPES[java.util.Arrays.asList(NAMES).indexOf(name)], ARGS[java.util.Arrays.asList(NAMES).indexOf(name)][0], ARGS[java.util.Arrays.asList(NAMES).indexOf(name)][1]);
		this.name = name;
	}

	@Override
	public Object evaluate(QueryExecutionContext context, Object[] args) throws Exception {
		if (name.equals("IFNULL") || name.equals("IF")) // MySQL's: the first value unless NULL, else the second; IF(condition, then, else)
			return name.equals("IF") ? (Boolean.TRUE.equals(args[0]) || args[0] instanceof Number && ((Number) args[0]).doubleValue() != 0 ? args[1] : args[2]) : args[0] != null ? args[0] : args[1];
		for (Object a : args)
			if (a == null)
				return null;
		switch (name) {
		case "CURRENT_TIMESTAMP":
			return new java.sql.Timestamp(System.currentTimeMillis());
		case "CURRENT_DATE":
			return java.sql.Date.valueOf(LocalDate.now());
		case "DATE_FORMAT":
			return format(toDateTime(args[0]), String.valueOf(args[1]));
		case "OCTET_LENGTH":
			return text(args[0]).getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
		case "DATEPART":
			return datePart(String.valueOf(args[0]).toUpperCase(), toDateTime(args[1]));
		case "SUBSTRINGOF":
			return text(args[1]).contains(text(args[0]));
		case "CONTAINS":
			return text(args[0]).toLowerCase().contains(text(args[1]).toLowerCase());
		case "NEGATE":
			return number(args[0]).negate();
		case "SEARCH":
			StringBuilder searched = new StringBuilder();
			for (int i = 0; i < args.length - 1; i++)
				searched.append(text(args[i]));
			return searched.toString().toLowerCase().contains(text(args[args.length - 1]).toLowerCase());
		case "CHARINDEX":
			// CHARINDEX(text, found[, start]): the dialect swaps the arguments into SQL Server's order
			int start = args.length > 2 ? Math.max(1, number(args[2]).intValue()) : 1;
			return text(args[0]).toLowerCase().indexOf(text(args[1]).toLowerCase(), start - 1) + 1;
		case "UPPER":
			return text(args[0]).toUpperCase();
		case "LOWER":
		case "LCASE":
			return text(args[0]).toLowerCase();
		case "LOCATE": // LOCATE(found, text[, start]): its position from 1, else 0 (without case, as MySQL's collation)
			return args.length > 2 && number(args[2]).intValue() < 1 ? 0 : text(args[1]).toLowerCase().indexOf(text(args[0]).toLowerCase(), args.length > 2 ? number(args[2]).intValue() - 1 : 0) + 1;
		default:
			// CAST(value AS type[(length[,scale])]): a text is cut to the length, a decimal rounded to the scale (0 when only a precision is given)
			String[] type = String.valueOf(args[1]).toUpperCase().split("[(),]");
			Object v = cast(args[0], type[0].trim());
			if (type.length > 1 && type[1].trim().matches("\\d+") && v instanceof String)
				return ((String) v).substring(0, Math.min(((String) v).length(), Integer.parseInt(type[1].trim())));
			if (type.length > 1 && v instanceof BigDecimal)
				return ((BigDecimal) v).setScale(type.length > 2 ? Integer.parseInt(type[2].trim()) : 0, java.math.RoundingMode.HALF_UP);
			return v;
		}
	}

	// the java.sql.Types code of CAST's value for its type (as the parser gives it: DECIMAL(10,2))
	static int castType(String type) {
		String name = type.toUpperCase().replaceAll("\\s*\\(.*", "");
		return name.equals("DATETIME2") ? Types.TIMESTAMP : TypeCodes.toTypeCode(name);
	}

	private static String text(Object v) {
		return FunctionLibrary.text(v);
	}

	private static BigDecimal number(Object v) {
		try {
			return v instanceof BigDecimal ? (BigDecimal) v : v instanceof Number ? new BigDecimal(v.toString()) : new BigDecimal(text(v).trim());
		} catch (NumberFormatException e) {
			throw ErrorFactory.create("The value '{0}' is not a valid number.", v);
		}
	}

	// a date, time or text as a local date-time, as the driver reads values (ConverterFactory)
	static LocalDateTime toDateTime(Object v) {
		try {
			return ConverterFactory.toDateTime(v, null);
		} catch (RuntimeException e) {
			throw ErrorFactory.create("The value '{0}' is not a valid date.", v);
		}
	}

	// DATEPART's parts (SQL Server's: WEEK counts weeks from Sunday, January 1 being in week 1)
	private static Object datePart(String part, LocalDateTime d) {
		switch (part) {
		case "YEAR": return d.getYear();
		case "QUARTER": return (d.getMonthValue() + 2) / 3;
		case "MONTH": return d.getMonthValue();
		case "WEEK": return (d.getDayOfYear() - 1 + d.withDayOfYear(1).getDayOfWeek().getValue() % 7) / 7 + 1;
		case "DAY": return d.getDayOfMonth();
		case "HOUR": return d.getHour();
		case "MINUTE": return d.getMinute();
		case "SECOND": return d.getSecond();
		case "MICROSECOND": return d.getNano() / 1000;
		default: throw ErrorFactory.create("The '{0}' value for parameter {1} in function '{2}' is invalid.", part, "part", "DATEPART");
		}
	}

	// MySQL's DATE_FORMAT specifiers
	private static String format(LocalDateTime d, String pattern) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c != '%' || i + 1 == pattern.length()) {
				sb.append(c);
				continue;
			}
			c = pattern.charAt(++i);
			int h12 = d.getHour() % 12 == 0 ? 12 : d.getHour() % 12;
			String dow = d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US), month = d.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US);
			switch (c) {
			case 'Y': sb.append(String.format("%04d", d.getYear())); break;
			case 'y': sb.append(String.format("%02d", d.getYear() % 100)); break;
			case 'm': sb.append(String.format("%02d", d.getMonthValue())); break;
			case 'c': sb.append(d.getMonthValue()); break;
			case 'M': sb.append(month); break;
			case 'b': sb.append(month, 0, 3); break;
			case 'd': sb.append(String.format("%02d", d.getDayOfMonth())); break;
			case 'e': sb.append(d.getDayOfMonth()); break;
			case 'j': sb.append(String.format("%03d", d.getDayOfYear())); break;
			case 'W': sb.append(dow); break;
			case 'a': sb.append(dow, 0, 3); break;
			case 'H': sb.append(String.format("%02d", d.getHour())); break;
			case 'k': sb.append(d.getHour()); break;
			case 'h': case 'I': sb.append(String.format("%02d", h12)); break;
			case 'l': sb.append(h12); break;
			case 'i': sb.append(String.format("%02d", d.getMinute())); break;
			case 's': case 'S': sb.append(String.format("%02d", d.getSecond())); break;
			case 'f': sb.append(String.format("%06d", d.getNano() / 1000)); break;
			case 'p': sb.append(d.getHour() < 12 ? "AM" : "PM"); break;
			case 'T': sb.append(format(d, "%H:%i:%s")); break;
			case 'r': sb.append(format(d, "%h:%i:%s %p")); break;
			case 'w': sb.append(d.getDayOfWeek().getValue() % 7); break;
			case 'D': sb.append(d.getDayOfMonth()).append(d.getDayOfMonth() / 10 == 1 || d.getDayOfMonth() % 10 > 3 ? "th" : new String[] { "th", "st", "nd", "rd" }[d.getDayOfMonth() % 10]); break;
			case 'U': sb.append(String.format("%02d", week(d.toLocalDate(), 4)[0])); break;
			case 'u': sb.append(String.format("%02d", week(d.toLocalDate(), 1)[0])); break;
			case 'V': sb.append(String.format("%02d", week(d.toLocalDate(), 6)[0])); break;
			case 'v': sb.append(String.format("%02d", week(d.toLocalDate(), 3)[0])); break;
			case 'X': sb.append(String.format("%04d", week(d.toLocalDate(), 6)[1])); break;
			case 'x': sb.append(String.format("%04d", week(d.toLocalDate(), 3)[1])); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// MySQL's week of a date and the year it belongs to (calc_week); mode: 1 weeks start on Monday (else Sunday), 2 a week of the year
	// before or after stays in that year (weeks 1 to 53, else 0 to 53), 4 week 1 has the first Sunday/Monday (else it has 4 days of the year)
	private static int[] week(LocalDate d, int mode) {
		boolean monday = (mode & 1) != 0, yearOfWeek = (mode & 2) != 0, firstDay = (mode & 4) != 0;
		int year = d.getYear();
		long first = LocalDate.of(year, 1, 1).toEpochDay();
		int weekday = weekday(first, monday);
		if (d.getDayOfYear() <= 7 - weekday) {
			if (!yearOfWeek && (firstDay ? weekday != 0 : weekday >= 4))
				return new int[] { 0, year };
			yearOfWeek = true;
			first -= Year.of(--year).length();
			weekday = weekday(first, monday);
		}
		long days = d.toEpochDay() - ((firstDay ? weekday != 0 : weekday >= 4) ? first + 7 - weekday : first - weekday);
		if (yearOfWeek && days >= 52 * 7) {
			weekday = weekday(first + Year.of(year).length(), monday);
			if (firstDay ? weekday == 0 : weekday < 4)
				return new int[] { 1, year + 1 };
		}
		return new int[] { (int) (days / 7) + 1, year };
	}

	// the day of the week of a day (from 1970-01-01): 0 is Monday, or Sunday
	private static int weekday(long day, boolean monday) {
		int v = LocalDate.ofEpochDay(day).getDayOfWeek().getValue();
		return monday ? v - 1 : v % 7;
	}

	// CAST(value AS type) by the type's name (INTEGER rounds toward zero)
	private static Object cast(Object v, String type) {
		switch (type) {
		case "INT": case "INTEGER": case "BIGINT": case "SMALLINT": case "TINYINT": case "LONG":
			return v instanceof Boolean ? ((Boolean) v ? 1L : 0L) : number(v).setScale(0, java.math.RoundingMode.DOWN).longValueExact();
		case "DECIMAL": case "NUMERIC": case "NUMBER": case "MONEY":
			return number(v);
		case "FLOAT": case "DOUBLE": case "REAL":
			return number(v).doubleValue();
		case "BIT": case "BOOLEAN": case "BOOL":
			return v instanceof Boolean ? v : v instanceof Number ? number(v).signum() != 0 : StringUtils.toBoolean(text(v), false);
		case "DATE":
			return java.sql.Date.valueOf(toDateTime(v).toLocalDate());
		case "DATETIME": case "TIMESTAMP": case "DATETIME2":
			return java.sql.Timestamp.valueOf(toDateTime(v));
		case "TIME":
			return java.sql.Time.valueOf(toDateTime(v).toLocalTime());
		case "VARCHAR": case "NVARCHAR": case "CHAR": case "NCHAR": case "TEXT": case "NTEXT": case "STRING":
			return v instanceof Double || v instanceof Float ? BigDecimal.valueOf(((Number) v).doubleValue()).stripTrailingZeros().toPlainString() : text(v);
		default:
			throw ErrorFactory.create("The type {0} of CAST is not supported.", type);
		}
	}
}
