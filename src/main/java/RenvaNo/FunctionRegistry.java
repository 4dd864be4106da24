package RenvaNo;

import java.util.Hashtable;

// The custom and server-side SQL functions known to every connection, by upper-case function name.
public class FunctionRegistry {
    private static final Hashtable<String, CompiledExpression> functions = new Hashtable<String, CompiledExpression>();

    public static void register(CompiledExpression function) {
        functions.put(nameOf(function.getText()), function);
    }

    public static CompiledExpression find(String name) {
        return functions.get(nameOf(name));
    }

    // the name part of a function text such as "MYFUNC(a, b)"
    private static String nameOf(String text) {
        int paren = text.indexOf('(');
        return (paren < 0 ? text : text.substring(0, paren)).trim().toUpperCase();
    }
}
