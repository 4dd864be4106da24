package RenvaNo;

import java.util.Vector;

public class FeedParser {

  private static String metadataKey = "__metadata";
  private static String dateMarker = "/Date(";

  private void parseEntry(AbstractAttributeStore row, JsonElement entry, AbstractAttributeStore nullValues, boolean usePropertyCase)
      throws ServiceException {
    Vector items = entry.getChildren();

    for (int i = 0; i < items.size(); i++) {
      JsonElement item = (JsonElement) items.elementAt(i);
      String name = item.getName();
      if (!usePropertyCase && !StringUtils.isNullOrEmpty(name)) {
        name = name.toLowerCase();
      }

      if (name.equalsIgnoreCase(metadataKey) || item.getDepth() > 0) {
        continue;
      }

      String column = convertJsonDate(item.getValue());
      if (name.equals("@odata.type")) {
        name = "odata:type";
      } else if (name.equals("@odata.context")) {
        name = "odata:context";
      } else if (name.endsWith("@odata.type")) {
        continue;
      }
      if (name.contains("#")) {
        NameParser parser = TypeHelper.parseName(name);
        name = parser.localName;
      }

      row.put(name, column);
      if (name.indexOf(":") < 0 && StringUtils.equals("null", item.getValue())) {
        nullValues.set("null:" + name, "true");
      }
    }
  }

  public void parseFeed(AbstractAttributeStore row, String feed, AbstractAttributeStore nullValues,
      boolean usePropertyCase) throws ServiceException {

    try {
      JsonReader reader = new JsonReader(null, new Object());
      reader.setLenient(true);
      reader.setSource(feed);
      JsonElement root = reader.readNode("/");

      if (root.getName().equalsIgnoreCase("json")) {
        parseEntry(row, root, nullValues, usePropertyCase);
      }

    } catch (Exception e) {
      // The feed could not be parsed.
      throw new ServiceException("rsb:feed_parser", "RSSBus feed parser could not parse an item in the feed.");
    }
  }

  /**
   * Converts a JSON value of the form /Date(milliseconds)/ to a date string. Other values are returned with their
   * quotes stripped.
   *
   * @param jsonDate1
   *          the JSON value to convert.
   * @return The converted date string, or the value as provided.
   */
  private static String convertJsonDate(String jsonDate1) {
    String jsonDate = jsonDate1;
    String result;
    if (jsonDate != null) {
      // remove " characters if they exist (for any case)

      if (jsonDate.length() > 1) {
        jsonDate = StringUtils.stripQuotes(jsonDate, true);
      }

      // Look for the substring Date(0123456+0000)
      int start = jsonDate.indexOf(dateMarker);
      if (start > -1) {
        // Get the value of the numeric part of the string.
        int end = jsonDate.indexOf(')');
        if (end > start) {
          String number = jsonDate.substring(start + (dateMarker.length()), end);
          // Find the raw value of the date.
          long rawdate = 621355968000000000L;
          try{
            rawdate += NumberParser.parseLong(number) * 10000;
          } catch(Exception e) {
            //ignore
          }
          // Create a date using the raw value.
          DateUtils date = new DateUtils(rawdate);
          // and return that as a string.
          result = date.toString();
          return result;
        }
      }
    }
    // Return the value as provided.
    result = jsonDate;
    return result;
  }
}
