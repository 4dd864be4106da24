package RenvaNo;

import java.util.HashMap;

// A row whose values can be read as a name -> value map (PropertyBag).
public interface MapRow {
	boolean hasMap();

	HashMap<String, String> getMap();
}
