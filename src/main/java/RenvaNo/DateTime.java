package RenvaNo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// A point in time (now when made) in the local time zone.
class DateTime {
	private final Date date = new Date();

	public String format(String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	// the local offset from UTC as +hh:mm or -hh:mm
	public String getTimeZoneOffset() {
		int minutes = TimeZone.getDefault().getOffset(date.getTime()) / 60000;
		return String.format("%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}
}
