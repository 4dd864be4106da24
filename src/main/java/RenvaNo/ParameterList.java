package RenvaNo;

import java.util.Vector;

// The parameters of a statement (the "parameters" attribute of an operation's context).
public class ParameterList extends Vector<Parameter> {
}
