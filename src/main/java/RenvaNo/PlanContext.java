/*
 * Gives a plan's completion status, argument list, per-key lookup lists and property table.
 */
package RenvaNo;

import java.util.Hashtable;
import java.util.List;

public interface PlanContext {
    CompletionStatus getPlan();

    List<Object> getArguments();

    Hashtable<LookupKey, List<Object>> getLookupTable();

    Hashtable<Object, Object> getProperties();
}
