package RenvaNo;

// One execution of a command, handed from a MultiStatement to each of its statements in turn.
public class ExecutionRequest {
}
