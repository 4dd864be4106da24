/*
 * Holds a property's namespace, value, write depth, content type, language and scope. The
 * no-argument constructor sets the "DAV:" namespace, empty strings and depth 0. Setters replace
 * the fields one at a time, except depth, which only a constructor sets. clone defers to the
 * parent class.
 */
package RenvaNo;

public class DavProperty 
    extends AbstractNodeFactory
{
    private String namespace;               // namespace of the property.

    /**
     * scope of the property.
     */
    private String scope;
    private String value;
    
    /**
     * Depth comes from the writeDepth constructor argument, and no setter changes it afterwards.
     */
    private int depth;

    private String contentType;
    private String language;

    public DavProperty()
    {
        // Arguments map in the order namespace, value, depth, content type, language, scope, so
        // the scope is the last empty string.
        this("DAV:", "", 0, "", "", "");
    }
    
    public DavProperty(String namespace, String value, int writeDepth, String contentType, String language, String scope)
    {
        this.namespace = namespace;
        this.value = value;
        this.depth = writeDepth;
        this.contentType = contentType;
        this.language = language;
        this.scope = scope;
    }

    public void setScope(String scope)
    {
        this.scope = scope;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setNamespace(String namespace)
    {
        this.namespace = namespace;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
