package RenvaNo;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

// The query a request comes from as the script item "_query": [_query.query] (its SQL), [_query.type] (SELECT, INSERT...),
// [_query.behavior], [_query.parametercount] and its parameter values, [_query.parameter1]... or [_query.@name] when named.
public class ParameterOperation implements Operation {
    private final Hashtable<String, Vector> values = new Hashtable<String, Vector>();
    private final Vector<String> names = new Vector<String>();

    public ParameterOperation(QueryCommand query, Object parameters, int behavior) {
        if (query != null) {
            put("query", query.getQueryText());
            put("type", query.getOperation() == null ? null : query.getOperation().toString());
        }
        put("behavior", String.valueOf(behavior));
        int count = 0;
        if (parameters instanceof Map) {
            for (Object e : ((Map) parameters).entrySet()) {
                String name = String.valueOf(((Map.Entry) e).getKey());
                put(name.startsWith("@") ? name : "@" + name, ((Map.Entry) e).getValue());
                count++;
            }
        } else if (parameters instanceof List || parameters instanceof Object[]) {
            for (Object v : parameters instanceof List ? ((List) parameters).toArray() : (Object[]) parameters)
                put("parameter" + (++count), v);
        }
        put("parametercount", String.valueOf(count));
    }

    private void put(String name, Object value) {
        setValue(name, value == null ? null : value.toString());
    }

    public String getName() {
        return "_query";
    }

    public Vector getValues(String name) {
        return values.get(name.toLowerCase());
    }

    public void setValue(String name, String value) {
        String key = name.toLowerCase();
        if (!values.containsKey(key))
            names.add(name);
        Vector v = new Vector();
        if (value != null)
            v.add(value);
        values.put(key, v);
    }

    public String[] getNames() {
        return names.toArray(new String[names.size()]);
    }
}
