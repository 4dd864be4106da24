package RenvaNo;

public interface CategoryPath {
   CategoryPath addName(String name);

   CategoryPath addRaw(String raw);

   CategoryPath addNumber(long number);

   CategoryPath addKey(String key);

   CategoryPath addValue(String value);

   String build();

   String toUrl();

   String getPath();

   void appendTo(StringBuilder builder);
}
