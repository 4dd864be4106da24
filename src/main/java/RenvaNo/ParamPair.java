package RenvaNo;

// A query parameter of a REST request (the name/value pair under the Box connector's name).
public class ParamPair extends NameValue {
	public ParamPair(String name, String value) {
		super(name, value);
	}
}
