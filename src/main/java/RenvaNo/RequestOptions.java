package RenvaNo;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

// Applies request options to a script's state: "@name" options are engine settings (@info, @x-http-method...), the others
// are input parameters (a collection or array gives several values).
public class RequestOptions {
    // @callback: the JSONP function name; @options: comma separated output flags (ex_non_rss...)
    public String callback;
    public String flags = "";

    public static void apply(RequestParameters p, Hashtable options) throws ServiceException {
        for (Object o : options.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            String name = e.getKey().toString();
            Object value = e.getValue();
            if (name.equalsIgnoreCase("@callback"))
                p.options.callback = String.valueOf(value);
            else if (name.equalsIgnoreCase("@options"))
                p.options.flags = String.valueOf(value);
            if (name.startsWith("@"))
                p.settings.setString(name, String.valueOf(value));
            else if (value instanceof Collection || value instanceof Object[]) {
                p.getItem("_input").removeValue(name);
                for (Object v : value instanceof Collection ? ((Collection) value).toArray() : (Object[]) value)
                    p.getItem("_input").setString(name + "#", String.valueOf(v));
            } else
                p.put(name, value == null ? null : value.toString());
        }
    }
}
