/*
 * Script tag that takes no attributes; on execution it records its position, pushes itself on the
 * request parameters, and throws ContinueException for an enclosing loop to catch.
 */
package RenvaNo;

public class ContinueTag implements ScriptNode {
    static final ElementKeywords NAMES = new ElementKeywords("continue", "rsb:continue", "api:continue", "arc:continue");

    private String name = null;
    private XmlElement node;

    public ContinueTag(XmlElement node) throws TagException {
        this.node = node;
        this.name = NAMES.match(node);

        // The tag takes no attributes
        if (node.attributes != null && node.attributes.size() != 0) 
            throw new TagException(getName(), getName() + " should not have any attributes.", this.node);
    }
    
    @Override
    public void execute(RequestParameters params) throws ServiceException {
        params.setPosition(node.position);
        params.push(this);

        try {
            // signal the enclosing loop to go on with its next iteration
            throw new ContinueException(node);
        } finally {
            // This pop runs in finally because the throw always leaves the method, so the push is
            // still undone.
            params.pop(this);
        }
    }
    
    public String getName() {
        return name;
    }
}
