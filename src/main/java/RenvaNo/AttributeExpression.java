package RenvaNo;

// A script attribute value: text with [name] references to the current item, [item.name] to a named item (\[ is a plain '[').
public class AttributeExpression {
    private final String text;
    private final XmlElement element;

    public AttributeExpression(String text, XmlElement element) {
        this.text = text == null ? "" : text;
        this.element = element;
    }

    public boolean isDynamic() {
        return text.indexOf('[') >= 0;
    }

    public String evaluate(RequestParameters c) throws ServiceException {
        if (!isDynamic())
            return text;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' && i + 1 < text.length() && "[]\\".indexOf(text.charAt(i + 1)) >= 0)
                sb.append(text.charAt(++i));
            else if (ch == '[') {
                int end = text.indexOf(']', i);
                if (end < 0)
                    throw new ScriptParseException(element.getTagName(), "Missing ']' in '" + text + "'.", element);
                String v = c.resolve(text.substring(i + 1, end).trim());
                sb.append(v == null ? "" : v);
                i = end;
            } else
                sb.append(ch);
        }
        return sb.toString();
    }
}
