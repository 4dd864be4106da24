package RenvaNo;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.TimeZone;

// A point in time (from .NET ticks, the clock or a parsed string), formatted in UTC or, after toCalendar(), local time.
public class DateUtils {
	private static final long EPOCH_TICKS = 621355968000000000L;
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss[.SSSSSSSSS]", "yyyy-MM-dd'T'HH:mm[:ss][.SSSSSSSSS]", "MM/dd/yyyy HH:mm[:ss]", "M/d/yyyy h:mm[:ss] a" };
	private final long millis;
	private final TimeZone zone;

	// from .NET ticks (100 ns units since 0001-01-01 UTC)
	public DateUtils(long ticks) {
		this((ticks - EPOCH_TICKS) / 10000L, TimeZone.getTimeZone("UTC"));
	}

	private DateUtils(long millis, TimeZone zone) {
		this.millis = millis;
		this.zone = zone;
	}

	public static DateUtils now() {
		return new DateUtils(System.currentTimeMillis(), TimeZone.getTimeZone("UTC"));
	}

	public static DateUtils parse(String text) {
		return parse(text, false, true);
	}

	// Parses ISO 8601, RFC 1123 and common date(-time) forms; a time without zone is UTC when utc, else local.
	// Returns null for an unreadable text unless strict.
	public static DateUtils parse(String text, boolean utc, boolean strict) {
		String s = text == null ? "" : text.trim();
		ZoneId local = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		try {
			return new DateUtils(ZonedDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant().toEpochMilli(), tz);
		} catch (DateTimeParseException ex) {
		}
		try {
			return new DateUtils(ZonedDateTime.parse(s, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli(), tz);
		} catch (DateTimeParseException ex) {
		}
		try {
			return new DateUtils(LocalDateTime.parse(s.replace(' ', 'T')).atZone(local).toInstant().toEpochMilli(), tz); // any fraction of a second (a Timestamp's text)
		} catch (DateTimeParseException ex) {
		}
		for (String p : PATTERNS) {
			try {
				return new DateUtils(LocalDateTime.parse(s, DateTimeFormatter.ofPattern(p)).atZone(local).toInstant().toEpochMilli(), tz);
			} catch (DateTimeParseException ex) {
			}
		}
		try {
			return new DateUtils(LocalDate.parse(s).atStartOfDay(local).toInstant().toEpochMilli(), tz);
		} catch (DateTimeParseException ex) {
			if (strict)
				throw new IllegalArgumentException("Invalid date value: [" + text + "]", ex);
			return null;
		}
	}

	public static DateUtils parseDate(String text, boolean utc, boolean strict) {
		return parse(text, utc, strict);
	}

	// the same time seen in the local time zone
	public DateUtils toCalendar() {
		return new DateUtils(millis, TimeZone.getDefault());
	}

	public long getEpochSeconds() {
		return Math.floorDiv(millis, 1000L);
	}

	// SimpleDateFormat pattern
	public String format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(zone);
		return f.format(new Date(millis));
	}

	@Override
	public String toString() {
		return format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}
}
