package RenvaNo;

public abstract interface ValueLookup
{
  public abstract String[] getKeys();
  
  public abstract String getValue(String key);

  // the key/value pairs of a lookup as one list (key, value, key, value...)
  public static java.util.List<String> lookup(ValueLookup source)
  {
    // The list is built by ChoiceUtils from this lookup.
    return ChoiceUtils.getChoices(source);
  }
}
