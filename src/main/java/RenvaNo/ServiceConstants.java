package RenvaNo;

// Constants of the SQL service.
public class ServiceConstants {
	// functions a statement may not call (they stall or read the host)
	public static final String[] BLACKLISTED_FUNCTIONS = { "SLEEP", "BENCHMARK", "LOAD_FILE" };
}
