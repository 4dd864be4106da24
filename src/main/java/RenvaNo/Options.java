package RenvaNo;

import java.util.Hashtable;

// Named options of a request (e.g. what a system table read is given with its query).
public class Options extends Hashtable<String, String> {
}
