package RenvaNo;

/**
 * SQL query parameters.
 */
public class QueryParameters implements Cloneable
{
    //#region Constructor

    /**
     * Creates a new instance of <c>QueryParameters</c>.
     */
    public QueryParameters()
    {
        // Field initializers run before this body, so every buffer is already non-null when reset
        // clears it.
        this.reset();
    }

    //#endregion

    //#region Methods

    /**
     * Sets default values for this instance.
     */
    public void reset()
    {
        // Every scalar field and every text buffer is reset here; a new field has to be added to
        // this list, or a reused instance keeps its old value.
        _count = 0;
        _enabled = false;
        _flagged = false;
        _lastId = 0L;
        _precision = 0;
        _nullable = false;
        _ordinal = 0;

        // The buffers are cleared in place rather than replaced, so an instance produced by clone
        // shares them and is cleared too.
        _name.clear();
        _alias.clear();
        _qualifier.clear();
        _comment.clear();
        _collation.clear();
        _format.clear();
        _description.clear();
        _prefix.clear();
        _suffix.clear();
        _separator.clear();
        _quote.clear();
        _label.clear();
        _defaultText.clear();
        _constraint.clear();
        _title.clear();
        _typeName.clear();
        _schemaName.clear();
        _owner.clear();
        _sourceText.clear();
        _hint.clear();
        _note.clear();
    }

    //#endregion

    //#region Properties

    /**
     * Retrieves the name of this instance.
     * @return A Java <c>String</c> object.
     */
    public String getName()
    {
        // Each text getter returns the current contents of its buffer; after reset that is
        // whatever a cleared ByteBuffer returns.
        return _name.getText();
    }

    /**
     * Retrieves the alias for this instance.
     * @return A Java <c>String</c> object.
     */
    public String getAlias()
    {
        return _alias.getText();
    }

    /**
     * Retrieves the description for this instance.
     * @return A Java <c>String</c> object.
     */
    public String getDescription()
    {
        return _description.getText();
    }

    /**
     * Retrieves the title of this instance.
     * @return A Java <c>String</c> object.
     */
    public String getTitle()
    {
        return _title.getText();
    }

    /**
     * Retrieves a boolean value whether this instance is enabled.
     * @return Boolean.
     */
    public boolean isEnabled()
    {
        return _enabled;
    }

    /**
     * Gets the name of the schema for this node.
     * @return A Java <c>String</c> object.
     */
    public String getSchemaName()
    {
        return _schemaName.getText();
    }

    /**
     * Gets the owner of this node.
     * @return A Java <c>String</c> object.
     */
    public String getOwner()
    {
        return _owner.getText();
    }

    //#endregion

    //#region Inherited Methods

    /**
     * Creates a shallow copy of this <c>QueryParameters</c> instance.
     *
     * @return A new <c>QueryParameters</c> object that is a copy of this instance.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // The copy is shallow: the clone and the original share the same ByteBuffer objects, so
        // writing to or clearing a buffer in one shows up in the other; only the int, long and
        // boolean fields are independent.
        return super.clone();
    }

    //#endregion

    //#region Fields

    private ByteBuffer _name = new ByteBuffer();
    private ByteBuffer _alias = new ByteBuffer();
    private ByteBuffer _qualifier = new ByteBuffer();
    private ByteBuffer _comment = new ByteBuffer();
    private ByteBuffer _collation = new ByteBuffer();
    private ByteBuffer _format = new ByteBuffer();
    private ByteBuffer _description = new ByteBuffer();
    private ByteBuffer _prefix = new ByteBuffer();
    private ByteBuffer _suffix = new ByteBuffer();
    private ByteBuffer _separator = new ByteBuffer();
    private ByteBuffer _quote = new ByteBuffer();
    private ByteBuffer _label = new ByteBuffer();
    private ByteBuffer _defaultText = new ByteBuffer();
    private ByteBuffer _constraint = new ByteBuffer();
    private ByteBuffer _title = new ByteBuffer();
    private ByteBuffer _typeName = new ByteBuffer();
    private int _count;
    private boolean _enabled;
    private ByteBuffer _schemaName = new ByteBuffer();
    private ByteBuffer _owner = new ByteBuffer();
    private boolean _flagged;
    private long _lastId;
    private int _precision;
    private ByteBuffer _sourceText = new ByteBuffer();
    private boolean _nullable;
    private ByteBuffer _hint = new ByteBuffer();
    private int _ordinal;
    private ByteBuffer _note = new ByteBuffer();

    //#endregion

}
