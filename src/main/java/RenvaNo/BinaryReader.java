package RenvaNo;

import java.io.InputStream;

// Opens the content of a binary column (the class set as the BinaryDataOperation option); the row's raw value is in view's "Value".
public interface BinaryReader {
	InputStream read(ClientConnection connection, ColumnDefinition column, PropertyBag view) throws Exception;
}
