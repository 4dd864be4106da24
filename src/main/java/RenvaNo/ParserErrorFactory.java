package RenvaNo;

// Errors of the statement parsers: create(pattern, args) and format (see OperationErrorFactory).
public class ParserErrorFactory extends OperationErrorFactory {
}
