package RenvaNo;

// Receives each field a REST Fields response describes (its properties as the descriptor's keys and values).
public interface FieldInfoCallback {
	void processFieldInfo(FieldDescriptor info) throws ServiceException;
}
