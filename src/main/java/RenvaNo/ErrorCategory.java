package RenvaNo;

// The area an error comes from; written with each chained error entry.
public enum ErrorCategory {
    CORE, SQL, STMT, RSB, OAUTH, METADATA, DATA_SOURCE
}
