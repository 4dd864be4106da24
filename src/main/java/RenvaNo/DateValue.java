/*
 * Wraps a GregorianCalendar so dates can be built from month numbers 1 to 12, parsed from text
 * with an explicit pattern, and formatted back to text. The constructors turn the month number
 * into the calendar's zero-based month. parseWithFormat reads the text with a strict
 * SimpleDateFormat and passes the pieces to the six-argument constructor. Every text output goes
 * through formatWithPattern.
 */
package RenvaNo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateValue
{
  private GregorianCalendar calendar = null;
  
  public DateValue()
  {
    this.calendar = new GregorianCalendar();
  }
  
  public DateValue(int year, int month, int day)
  {
    // GregorianCalendar counts months from 0, so a month argument of 3 becomes calendar month 2,
    // which is March.
    this.calendar = new GregorianCalendar(year, month - 1, day);
  }
  
  public DateValue(int year, int month, int day, int hour, int minute, int second)
  {
    this.calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
  }
  
  public static DateValue parse(String dateString)
    throws ServiceException
  {
    throw ExceptionConverter.convert(new ErrorInfo("TODO: Doesn't implementation in Java version."));
  }
  
  public static DateValue parseWithFormat(String dateString, String format)
    throws Exception
  {
    // A null or empty pattern is rejected before any parsing starts.
    if ((format == null) || (format.length() <= 0)) {
      throw new Exception("Error parsing Date value with no format.");
    }
    DateValue dt = null;
    try
    {
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      // Strict parsing makes out-of-range fields fail instead of rolling over. For example, month
      // 13 fails rather than moving into the next year.
      sdf.setLenient(false);
      Date d = sdf.parse(dateString);
      // Date.getYear counts from 1900 and getMonth from 0. Both are shifted back to the human
      // form, and the constructor then subtracts one from the month again.
      return new DateValue(d.getYear() + 1900, d.getMonth() + 1, d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
    }
    catch (Exception e)
    {
      // Any failure is rethrown as a new Exception whose message holds the input text. This covers
      // a null input and a pattern that SimpleDateFormat rejects.
      throw new Exception("Error parsing Date value [" + dateString + "].");
    }
  }
  
  public String toDateTimeString()
  {
    String dateString = "yyyy-MM-dd HH:mm:ss";
    
    return formatWithPattern(dateString);
  }
  
  public String toDateString()
  {
    String dateString = "yyyy-MM-dd";
    
    return formatWithPattern(dateString);
  }
  
  public String formatWithPattern(String format)
  {
    if ((format == null) || (format.length() <= 0)) {
      // A null or empty pattern falls back to the same date-time layout that toDateTimeString
      // uses. Formatting uses the default time zone and locale.
      format = "yyyy-MM-dd HH:mm:ss";
    }
    return new SimpleDateFormat(format).format(this.calendar.getTime());
  }
}
