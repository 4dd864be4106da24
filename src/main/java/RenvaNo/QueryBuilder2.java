package RenvaNo;

public interface QueryBuilder2 {
   QueryBuilder2 addName(String name);

   QueryBuilder2 addRaw(String raw);

   QueryBuilder2 addNumber(long number);

   QueryBuilder2 addKey(String key);

   QueryBuilder2 addValue(String value);

   String build();

   String toUrl();

   String getPath();

   void appendTo(StringBuilder builder);
}
