package RenvaNo;

// The tag names of a script element: its plain name and its rsb:/api:/arc: aliases (case-insensitive).
public class ElementKeywords {
    private final String[] names;

    public ElementKeywords(String... names) {
        this.names = names;
    }

    public boolean matches(String tagName) {
        for (String n : names)
            if (n.equalsIgnoreCase(tagName))
                return true;
        return false;
    }

    // the element's tag name, checked against these names
    public String resolveName(XmlElement el) throws ScriptParseException {
        if (!matches(el.getTagName()))
            throw new ScriptParseException(names[0], "Element " + el.getTagName() + " is not " + names[0] + ".", el);
        return el.getTagName();
    }

    public String match(XmlElement el) throws ScriptParseException {
        return resolveName(el);
    }

    public String resolve(XmlElement el) throws ScriptParseException {
        return resolveName(el);
    }
}
