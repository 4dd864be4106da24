package RenvaNo;

import java.util.Arrays;
import java.util.HashSet;

// Static checks on SQL function names.
public final class FunctionNames {
	private static final HashSet<String> AGGREGATES = new HashSet<String>(Arrays.asList(
			"AVG", "COUNT", "COUNT_BIG", "MAX", "MIN", "SUM", "STDEV", "STDEVP", "STDDEV", "STDDEV_POP", "STDDEV_SAMP",
			"VAR", "VARP", "VARIANCE", "VAR_POP", "VAR_SAMP", "GROUP_CONCAT", "STRING_AGG", "CHECKSUM_AGG", "GROUPING"));

	private static final HashSet<String> NON_DETERMINISTIC = new HashSet<String>(Arrays.asList(
			"NOW", "GETDATE", "GETUTCDATE", "SYSDATE", "SYSDATETIME", "SYSUTCDATETIME", "CURRENT_DATE", "CURRENT_TIME",
			"CURRENT_TIMESTAMP", "CURDATE", "CURTIME", "UTC_DATE", "UTC_TIME", "UTC_TIMESTAMP", "LOCALTIME", "LOCALTIMESTAMP",
			"RAND", "RANDOM", "NEWID", "UUID", "CONNECTION_ID", "LAST_INSERT_ID", "ROW_COUNT", "FOUND_ROWS", "USER",
			"CURRENT_USER", "SESSION_USER", "SYSTEM_USER"));

	private FunctionNames() {
	}

	public static boolean isAggregateFunction(String name) {
		return name != null && AGGREGATES.contains(name.trim().toUpperCase());
	}

	// True when the function returns the same value for the same arguments.
	public static boolean isDeterministicFunction(String name) {
		return name != null && !NON_DETERMINISTIC.contains(name.trim().toUpperCase());
	}
}
