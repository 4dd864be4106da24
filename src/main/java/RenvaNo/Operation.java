package RenvaNo;

import java.util.Vector;

// A named source of attributes that scripts read as the item of that name, [name.attr] (see OperationRunner).
public interface Operation {
    String getName();

    // the values of the attribute, or null
    Vector getValues(String name) throws ServiceException;

    void setValue(String name, String value) throws ServiceException;

    String[] getNames();
}
