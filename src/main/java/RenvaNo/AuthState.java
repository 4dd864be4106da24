package RenvaNo;

// Where a client is in the MySQL connection phase.
enum AuthState {
    SentScramble, AuthSwitch, Authenticated
}
