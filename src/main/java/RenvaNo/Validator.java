package RenvaNo;

// Checks a value about to be written to a field.
public interface Validator {
	WriteResult validate(FieldInfo field, Object value, RequestContext context) throws ServiceException;
}
