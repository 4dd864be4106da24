package RenvaNo;

// Told when a session variable is set (lower-case name, new value).
interface SessionVariablesListener {
    void variableChanged(String variable, String value);
}
