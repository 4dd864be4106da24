package RenvaNo;

import java.util.Vector;

public class FeedParser implements Describable {

  private static String metadataKey = "__metadata";
  private static String dateMarker = "/Date(";

  /**
   * Copies the plain members of entry into row. Nested members and __metadata are skipped, and
   * names are lower-cased unless usePropertyCase is set.
   */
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
      // The two top-level annotations are kept under colon names, and any other name ending in
      // @odata.type is dropped.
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
      // Names with a colon are never flagged as null. The raw value, not the converted one, must
      // be the text null.
      if (name.indexOf(":") < 0 && StringUtils.equals("null", item.getValue())) {
        nullValues.set("null:" + name, "true");
      }
    }
  }

  // reads the feed at the input url as JSON (verbose OData): each entry of d/results (or d itself) is a row of its plain values;
  // with a subrepeatxpath, the items of the entry's collection (such as its Fields) are the rows, given the entry's values the
  // element map names (the last step of elementmap:path: Title as APITableName); aggregate:name joins a collection value's items
  public void execute(RequestContext context) throws ServiceException {
    SharepointRequest.RestCall call = SharepointRequest.call(context, context.getInput("url"));
    call.accept = "application/json;odata=verbose";
    JsonReader reader = new JsonReader(null, new Object());
    reader.setLenient(true);
    reader.setSource(call.execute("GET"));
    JsonElement d = reader.readNode("/json/d");
    JsonElement results = child(d, "results");
    // Without a results member, d itself is the only entry.
    for (Object entry : results != null ? results.getChildren() : java.util.List.of(d)) {
      Vector rows = new Vector();
      // Child collections become rows only when subrepeatxpath is set, and each child holding a
      // results member adds its items.
      for (Object value : StringUtils.isEmpty(context.getInput("subrepeatxpath")) ? new Vector() : ((JsonElement) entry).getChildren())
        if (child((JsonElement) value, "results") != null)
          rows.addAll(child((JsonElement) value, "results").getChildren());
      if (rows.isEmpty())
        rows.add(entry);
      for (Object source : rows) {
        AbstractAttributeStore row = new AbstractAttributeStore(), nulls = new AbstractAttributeStore();
        parseEntry(row, (JsonElement) source, nulls, true);
        for (int i = 0; i < context.getInputCount("elementmap:name"); i++) {
          String[] path = StringUtils.split(StringUtils.stripTrailingSlash(context.getInput("elementmap:path", i), true), "/");
          // Element map values come from the entry, not the row source. Only the last path step
          // counts, so Fields/Title/ reads Title.
          JsonElement value = child((JsonElement) entry, path[path.length - 1]);
          if (value != null)
            row.put(context.getInput("elementmap:name", i), convertJsonDate(value.getValue()));
        }
        for (int i = 0; i < context.getInputCount("aggregate:name"); i++) {
          JsonElement items = child(child((JsonElement) source, context.getInput("aggregate:name", i)), "results");
          StringBuilder joined = new StringBuilder();
          for (Object item : items == null ? new Vector() : items.getChildren())
            joined.append(joined.length() > 0 ? "," : "").append(convertJsonDate(((JsonElement) item).getValue()));
          // A missing collection leaves the column unset, while an empty one sets it to an empty
          // string.
          if (items != null)
            row.put(context.getInput("aggregate:name", i), joined.toString());
        }
        PropertyBag out = context.getOutput();
        // Members flagged as null are left out of the output rather than set.
        for (String name : row.getNames("*"))
          if (!"true".equals(nulls.getValue("null:" + name)))
            out.set(name, row.getValue(name));
        context.commitRow();
      }
    }
  }

  // the member of a JSON object named name (ignoring case), null if there is none
  private static JsonElement child(JsonElement parent, String name) {
    // A null parent yields null, and the first matching member wins.
    for (Object c : parent == null ? new Vector() : parent.getChildren())
      if (name.equalsIgnoreCase(((JsonElement) c).getName()))
        return (JsonElement) c;
    return null;
  }

  public void parseFeed(AbstractAttributeStore row, String feed, AbstractAttributeStore nullValues,
      boolean usePropertyCase) throws ServiceException {

    // Any failure, including a ServiceException from parseEntry, becomes the same generic
    // ServiceException.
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
            // For /Date(1000)/ this adds 10,000,000 to the base. An unparsable number leaves the
            // base and still yields a date.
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
