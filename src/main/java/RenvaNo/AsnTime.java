package RenvaNo;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

// A UTCTime (YYMMDDHHMMSSZ, years 50-99 are 19xx) or GeneralizedTime (YYYYMMDDHHMMSS[.fff]Z) value.
class AsnTime {
    public Date date;

    public static AsnTime parse(String text, boolean utc) {
        String digits = text.endsWith("Z") ? text.substring(0, text.length() - 1) : text;
        try {
            if (utc) {
                digits = (Integer.parseInt(digits.substring(0, 2)) >= 50 ? "19" : "20") + digits;
            }
            LocalDateTime time = LocalDateTime.parse(digits.substring(0, 14), DateTimeFormatter.ofPattern("uuuuMMddHHmmss"));
            if (digits.length() > 15 && digits.charAt(14) == '.') {
                time = time.plusNanos((long) (Double.parseDouble("0" + digits.substring(14)) * 1e9));
            }
            AsnTime result = new AsnTime();
            result.date = Date.from(time.toInstant(ZoneOffset.UTC));
            return result;
        } catch (RuntimeException e) {
            throw new CryptoException(e, 446, "CAsnParser: Invalid time '" + text + "'.");
        }
    }
}
