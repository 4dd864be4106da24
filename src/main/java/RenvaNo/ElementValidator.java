package RenvaNo;

// Checks where a script element stands and which attributes it has.
public class ElementValidator {
    // an element that must be inside another one: its parent must exist
    public static void validate(XmlElement parent) throws ScriptParseException {
        if (parent == null)
            throw new ScriptParseException("script", "The element must be inside a script.", null);
    }

    // rejects any attribute but the allowed ones (xmlns declarations are always allowed)
    public static void checkAttributes(XmlElement el, String name, String... allowed) throws ScriptParseException {
        for (XmlAttribute a : el.attributes) {
            boolean ok = a.getName().startsWith("xmlns");
            for (String n : allowed)
                ok |= n.equalsIgnoreCase(a.getName());
            if (!ok)
                throw new ScriptParseException(name, "Unknown attribute " + a.getName() + ".", el);
        }
    }

    public static String required(XmlElement el, String name, String attr) throws ScriptParseException {
        String v = el.getAttribute(attr);
        if (v == null)
            throw new ScriptParseException(name, "Attribute '" + attr + "' must be specified for " + name + ".", el);
        return v;
    }
}
