/*
 * Supplies a list of query results and can be reset.
 */
package RenvaNo;

import java.util.List;

public interface ResultProvider {
   List<QueryResult> getResults();

   void reset();
}
