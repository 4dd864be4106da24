package RenvaNo;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

// Loads a script (a file, or text): parses its XML with element positions and builds the engine node of each element;
// execute runs it in a context.
public class ObjectReader {
    private static final Map<ElementKeywords, Function<XmlElement, ScriptNode>> ELEMENTS = new LinkedHashMap<ElementKeywords, Function<XmlElement, ScriptNode>>();

    static {
        ELEMENTS.put(ScriptElement.KEYWORDS, ScriptElement::new);
        ELEMENTS.put(InfoElement.KEYWORDS, InfoElement::new);
        ELEMENTS.put(SetElement.KEYWORDS, SetElement::new);
        ELEMENTS.put(CheckCondition.KEYWORDS, CheckCondition::new);
        ELEMENTS.put(EqualsCondition.EQUALS_OP, el -> new EqualsCondition((ElementNode) el));
        ELEMENTS.put(CallElement.KEYWORDS, CallElement::new);
        ELEMENTS.put(PushElement.KEYWORDS, PushElement::new);
        ELEMENTS.put(TryElement.KEYWORDS, TryElement::new);
        ELEMENTS.put(CatchElement.CATCH_MARKER, CatchElement::new);
        ELEMENTS.put(ContinueTag.NAMES, ContinueTag::new);
        ELEMENTS.put(FunctionElement.KEYWORDS, FunctionElement::new);
    }

    private final String path;
    // false for a script read from a jar entry rather than a file
    public boolean fileBased = true;
    private String fileName;
    private XmlElement root;

    // path: the script file (for loadFile), or null
    public ObjectReader(String path) {
        this.path = path;
    }

    public void loadFile() throws ServiceException {
        File file = new File(path);
        try {
            load(file.getParent(), file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ServiceException("script", "Cannot read the script " + path + ": " + e.getMessage(), e);
        }
    }

    // parses the script text; the extra arguments are not used
    public void load(String directory, String fileName, String content, Object... unused) throws ServiceException {
        this.fileName = fileName;
        root = parse(content);
        build(root);
    }

    public void execute(RequestParameters c) throws ServiceException {
        root.node.execute(c);
    }

    private XmlElement parse(String content) throws ServiceException {
        XmlElement[] result = new XmlElement[1];
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(content)), new DefaultHandler() {
                private Locator locator;
                private XmlElement current;

                @Override
                public void setDocumentLocator(Locator locator) {
                    this.locator = locator;
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts) {
                    XmlElement el = new ElementNode(qName);
                    el.position = start(content, locator.getLineNumber(), locator.getColumnNumber());
                    for (int i = 0; i < atts.getLength(); i++)
                        el.addAttribute(atts.getQName(i), atts.getValue(i));
                    if (current == null)
                        result[0] = el;
                    else {
                        el.setParent(current);
                        current.addChild(el);
                    }
                    current = el;
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    current = current.getParent();
                }
            });
        } catch (SAXParseException e) {
            ServiceException error = new ScriptParseException("script", e.getMessage(), null);
            error.setDetails("at " + where(e.getLineNumber(), e.getColumnNumber()));
            throw error;
        } catch (SAXException | IOException | javax.xml.parsers.ParserConfigurationException e) {
            throw new ScriptParseException("script", e.getMessage(), null);
        }
        return result[0];
    }

    // the position of the '<' of the start tag that ends just before line:column
    private String start(String content, int line, int column) {
        int offset = 0;
        for (int i = 1; i < line; i++)
            offset = content.indexOf('\n', offset) + 1;
        int lt = content.lastIndexOf('<', offset + column - 2);
        int lineStart = content.lastIndexOf('\n', lt) + 1;
        return where(content.substring(0, lt).split("\n", -1).length, lt - lineStart + 1);
    }

    private String where(int line, int column) {
        return (fileName == null ? "" : fileName + " ") + "line " + line + ", column " + column;
    }

    // builds the node of each element, parents first (elements check their parent); info declarations have none
    private void build(XmlElement el) throws ServiceException {
        Function<XmlElement, ScriptNode> factory = null;
        for (Map.Entry<ElementKeywords, Function<XmlElement, ScriptNode>> e : ELEMENTS.entrySet())
            if (e.getKey().matches(el.getTagName()))
                factory = e.getValue();
        try {
            if (factory == null)
                throw new ScriptParseException(el.getTagName(), "Unknown element " + el.getTagName() + ".", el);
            el.node = factory.apply(el);
        } catch (ServiceException e) {
            if (e.getDetails() == null)
                e.setDetails("at " + el.getTagName() + " (" + el.position + ")");
            throw e;
        }
        if (!(el.node instanceof InfoElement))
            for (Object child : el.getChildren())
                build((XmlElement) child);
    }
}
