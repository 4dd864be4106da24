/*
 * Models an XML element tree and renders it as text. Each element holds a name, a text value,
 * attributes and child elements, and writeXmlIndented writes it and its children recursively.
 * Attributes live in two places: parallel name and value vectors used for output, and an
 * XmlAttribute list used by getAttribute. addAttribute fills both, while the constructor's
 * attribute goes only into the vectors.
 */
package RenvaNo;

import java.util.Vector;

public class XmlElement {

    private String name;
    private String value;
    /**
     * attributeNames and attributeValues stay index-aligned: entry i of each forms one attribute.
     */
    private Vector attributeNames;
    private Vector attributeValues;
    private XmlElement parent = null;
    private Vector children;
    /**
     * Chooses escaped or raw text output for elements without children.
     */
    private boolean useEscapedValue;
    // as a parsed script element: its attributes in order, its position in the script text, and the engine node built for it
    public Vector<XmlAttribute> attributes = new Vector<XmlAttribute>();
    public String position;
    public ScriptNode node;

    public XmlElement(String name) throws ServiceException {
        // Text output is escaped by default.
        this(name, null, null, null, true);
    }

    public XmlElement(String name, String value) throws ServiceException {
        this(name, value, null, null, true);
    }

    /**
     * With an attribute name, value becomes that attribute's value and the element text is empty;
     * the children vector is kept by reference, not copied.
     */
    public XmlElement(String name, String value, String attributeName, Vector children, boolean useEscapedValue) throws ServiceException {
        setName(name);
        if (attributeNames == null) {
            attributeNames = new Vector();
            attributeValues = new Vector();
        }
        if (!StringUtils.isNullOrEmpty(attributeName)) {
            attributeNames.add(attributeName);
            attributeValues.add(value);
            setValue("");
        } else {
            setValue(value);
        }
        this.useEscapedValue = useEscapedValue;
        if (children == null) {
            this.children = new Vector();
        } else {
            this.children = children;
        }
    }

    public String getName() {
        return name;
    }

    public String getTagName() {
        return name;
    }

    public String getAttribute(String name) {
        for (XmlAttribute a : attributes)
            if (a.getName().equals(name))
                return a.getValue();
        return null;
    }

    public void setName(String name) throws ServiceException {
        // Null and empty names are refused, so a constructed element always has a name.
        if (StringUtils.isNullOrEmpty(name)) {
            throw ExceptionConverter.convert(new ErrorInfo(ErrorCategory.DATA_SOURCE,
                327685,
                "You must specify an element name."));
        }
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getEscapedValue() {
        if (StringUtils.isNullOrEmpty(value)) {
            return value;
        } else {
            return StringUtils.escapeXml(value);
        }
    }

    public void setValue(String value) {
        // null becomes an empty string, so getValue never returns null once a value is set.
        if (StringUtils.isNullOrEmpty(value)) {
            this.value = "";
        } else {
            this.value = value;
        }
    }

    public void setUseEscapedValue(boolean useEscapedValue) {
        this.useEscapedValue = useEscapedValue;
    }

    public Vector getAttributeNames() {
        return attributeNames;
    }

    public void setParent(XmlElement parent) throws ServiceException {
        this.parent = parent;
    }

    public XmlElement getParent() {
        return parent;
    }

    public Vector getChildren() {
        return children;
    }

    public XmlElement getChild(int index) {
        return (XmlElement) (children.get(index));
    }

    public void addChild(XmlElement child) {
        this.getChildren().add(child);
    }

    public void clearChildren() throws ServiceException {
        this.getChildren().clear();
    }

    /**
     * Empty names are ignored; any other attribute goes to both the output vectors and the lookup
     * list.
     */
    public void addAttribute(String name, String attrValue) {
        if (!StringUtils.isNullOrEmpty(name)) {
            attributeNames.add(name);
            attributeValues.add(attrValue);
            attributes.add(new XmlAttribute(name, attrValue));
        }
    }

    public void reset() {
        // Bypasses setName, leaving an empty name, and turns escaping off; the XmlAttribute list
        // is not cleared, so getAttribute still sees old attributes.
        this.name = "";
        this.value = "";
        this.attributeNames.clear();
        this.attributeValues.clear();
        this.parent = null;
        children.clear();
        useEscapedValue = false;
    }

    public void writeXml(String indent, StringBuilder sb) {
        writeXmlIndented(indent, sb, true);
    }

    public void writeXmlIndented(String indent, StringBuilder sb, boolean indentXml) {

        // A line break precedes every element except the first in an empty buffer. E.g. element a
        // holding child b with text x gives <a>, a break, a two-space indent and <b>x</b>, another
        // break, then </a>.
        if (indentXml && sb.length() > 0)
            sb.append("\r\n");
        sb.append(indent).append("<");
        // The UNNAMED marker writes a tag with no name, here and in both closing tags.
        if (!this.getName().equals(XmlConstants.UNNAMED)) {
            sb.append(this.getName());
        }

        for (int i = 0; i < this.getAttributeNames().size(); i++) {

            String attributeName = (String) attributeNames.get(i);
            String attributeValue = (String) attributeValues.get(i);

            // Attribute values are escaped here whatever useEscapedValue says.
            if (!StringUtils.isNullOrEmpty(attributeValue))
                attributeValue = StringUtils.escapeXml(attributeValue);

            sb.append(" ").append(attributeName).append("=");
            sb.append("\"").append(attributeValue).append("\"");
        }
        sb.append(">");
        if (this.getChildren().size() > 0) {
            for (int i = 0; i < this.getChildren().size(); i++) {
                // Without indentation, children get an empty indent and, since indentXml is false,
                // no line breaks.
                if (!indentXml)
                    this.getChild(i).writeXmlIndented("", sb, indentXml);
                else
                    this.getChild(i).writeXmlIndented(indent + "  ", sb, indentXml);
            }
            if (indentXml) {
                sb.append("\r\n");
            }
            sb.append(indent).append("</");
            if (!this.getName().equals(XmlConstants.UNNAMED)) {
                sb.append(this.getName());
            }
            sb.append(">");
        } else {

            // Text is written only for leaf elements; an element with children drops its own
            // value.
            if (useEscapedValue) {
                sb.append(this.getEscapedValue());
            } else {
                sb.append(this.getValue());
            }
            sb.append("</");
            if (!this.getName().equals(XmlConstants.UNNAMED)) {
                sb.append(this.getName());
            }
            sb.append(">");
        }
    }
}
