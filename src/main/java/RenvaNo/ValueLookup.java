package RenvaNo;

public abstract interface ValueLookup
{
  public abstract String[] getKeys();
  
  public abstract String getValue(String key);
}
