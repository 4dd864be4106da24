package RenvaNo;

import java.lang.reflect.InvocationTargetException;

// Any object with getDefinition(String) and getDefinitionNames() methods (e.g. from another class loader) seen as a SchemaDefinition.
public class SchemaObjectAdapter implements SchemaDefinition {
    private final Object definition;

    public SchemaObjectAdapter(Object definition) {
        this.definition = definition;
    }

    public String getDefinition(String name) throws Exception {
        Object text = call("getDefinition", name);
        return text == null ? null : text.toString();
    }

    public String[] getDefinitionNames() throws Exception {
        Object names = call("getDefinitionNames");
        return names == null ? new String[0] : (String[]) names;
    }

    private Object call(String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = definition.getClass().getMethod(method, types);
        m.setAccessible(true); // the user's class need not be public
        try {
            return m.invoke(definition, (Object[]) args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
