package RenvaNo;

import java.util.List;
import java.util.Vector;

// The connection's properties as the script item "_connection": [_connection.user]...
public class ConnectionOperation implements Operation {
    private final ClientConnection connection;

    public ConnectionOperation(ClientConnection connection) {
        this.connection = connection;
    }

    public String getName() {
        return "_connection";
    }

    public Vector getValues(String name) {
        String value = connection.getProperty(name);
        Vector values = new Vector();
        if (value != null)
            values.add(value);
        return value == null ? null : values;
    }

    public void setValue(String name, String value) {
        connection.setProperty(name, value);
    }

    public String[] getNames() {
        List<String> names = connection.getNames();
        return names.toArray(new String[names.size()]);
    }
}
