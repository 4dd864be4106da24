/*
 * Base for cursors that wrap a RowStream. Seek, position, mark, count and state calls are
 * forwarded when the delegate is a StreamCursor (or a RowCountSource for getRowCount), and
 * otherwise answer false or 0. Subclasses set columns and then call initConverters to build one
 * converter per column. allowedTypes is read from the ignoretypeerrors session property and
 * answers isTypeIncluded, and close drops these arrays before closing the wrapped stream.
 */
package RenvaNo;

public abstract class DelegatingCursor extends DelegatingStream implements StreamCursor, RowCountSource
{
	protected boolean closed = false;
	protected ServerContext context;
	
	protected DiagnosticLogger options;
	
    protected ColumnDefinition[] columns;
    protected ValueConverter[] converters;
    
    protected int[] allowedTypes;
    
	protected boolean hideCustomerData;
    
	// the reader a cursor over a block of rows forwards to
	protected RowReader inner;

	/**
	 * Opens a cursor on the block through the parent and wraps it; inner then refers to the same
	 * object as delegate.
	 */
	protected DelegatingCursor(ServerContext context, DataBlock block, CursorParent parent)
	{
		this(context, parent.openCursor(block));
		this.inner = delegate;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param delegate
	 */
	protected DelegatingCursor(ServerContext context, RowStream delegate) 
	{
        super(delegate);

        this.context = context;
        
        this.options = context.getLogger();
        
       	this.hideCustomerData = this.context.getBoolean("HideCustomerDataInExceptions", false);
		
	    // get the list of type errors to ignore from the session properties
        try {
			// Any exception from this call is swallowed, so construction goes on with whatever
			// allowedTypes the call left behind.
			this.setIgnoredTypes(context.getProperty("ignoretypeerrors"));
		} catch(Exception e) {}
	}
	
	@Override
	public void close() throws Exception
	{
		// unload all references to save memory
		this.closed = true;
		// closed is set and the arrays are dropped before super.close, so afterwards getColumns
		// returns null and getColumnCount falls back to the wrapped stream.
		this.columns = null;
		this.converters = null;
		this.allowedTypes = null;
		
		super.close();
	}
	
	@Override
    public ColumnDefinition[] getColumns() throws Exception 
	{
		return this.columns;
    }
    
	@Override
    public int getColumnCount() 
	{
    	if (this.columns != null)
    		return this.columns.length;
    	
        return super.getColumnCount();
    }

    /**
     * Gets the number of rows from the delegate.
     * 
     * @return int
     */
	@Override
    public int getRowCount()
    {
    	if (this.delegate instanceof RowCountSource)
    	{
    		return ((RowCountSource) this.delegate).getRowCount();
    	}
    	
    	return 0;
    }
    
	@Override
	public int getPosition2() throws Exception
	{
		// Unlike the other forwarders, this one calls the delegate without a type check.
		return this.delegate.getPosition2();
	}
	
	@Override
	public boolean seekTo(int pos) throws Exception 
	{
		if (this.delegate instanceof StreamCursor)
			return ((StreamCursor) this.delegate).seekTo(pos);
		
		return false;
	}

	@Override
	public int getPosition() throws Exception {
		if (this.delegate instanceof StreamCursor)
			return ((StreamCursor) this.delegate).getPosition();
		
		return 0;
	}
	
	@Override
	public void setMark(int readLimit) throws Exception {
		if (this.delegate instanceof StreamCursor)
			((StreamCursor) this.delegate).setMark(readLimit);
	}
	
	@Override
	public int readCount() throws Exception 
	{
		if (this.delegate instanceof StreamCursor) {
			return ((StreamCursor) this.delegate).readCount();
		}
		
		return 0;
	}
	
	@Override
	public boolean hasMore() throws Exception 
	{
		if (this.delegate instanceof StreamCursor) {
			return ((StreamCursor) this.delegate).hasMore();
		}
		
		return false;
	}
	
	@Override
	public boolean isClosed() throws Exception 
	{
		if (this.delegate instanceof StreamCursor) {
			return ((StreamCursor) this.delegate).isClosed();
		}
		
		return false;
	}
	
	@Override
	public boolean isReady()
	{
		if (this.delegate instanceof StreamCursor) {
			return ((StreamCursor) this.delegate).isReady();
		}
		
		return false;
	}

    /**
     * Set allowed types
     */
	public void setIgnoredTypes(String allowedTypes) 
	{
		// no allowed types at all
		this.allowedTypes = null;
		
		// There are three outcomes. Null or empty text leaves null, which includes no type. A "*"
		// token anywhere gives an empty array, which includes every type. Otherwise each
		// comma-separated token becomes a parsed type code. Example: "a,*" stops at the second
		// token with the empty array.
		if (!StringUtils.isNullOrEmpty(allowedTypes))
        {
			String[] tokens = StringUtils.split(allowedTypes, ',');
        	this.allowedTypes = new int[tokens.length];
        	
        	for (int i = 0; i < tokens.length; i++){
        		String type = tokens[i];
        		
             	// when all types are in the allowed list
             	if (type.equals("*")){
             		// empty for asterisk types
             		this.allowedTypes = new int[0];
             		return;
             	}
             	
                this.allowedTypes[i] = ObjectFilter.parseType(type);
            }
        }
	}

    protected boolean isTypeIncluded(int type) 
    {
    	if (this.allowedTypes == null)
    		return false;
    	
    	// an empty list allows every type
        if (this.allowedTypes.length == 0)
        	return true;
        	
        // Membership needs an exact code match, e.g. parsed codes {4, 12} include 12 and exclude
        // 5.
        for (int allowedType: allowedTypes)
        	if (allowedType == type)
        		return true;

        return false;
    }
    
	protected void initConverters() throws Exception 
	{
		// columns must already be set, since its length sizes the converter array.
		final int length = this.columns.length;
		this.converters = new ValueConverter[length];

		// create new converter for each column
		for (int i = 0; i < length; i++) 
		{
			ColumnDefinition column = this.columns[i];
			
			// Columns whose getMaxLength is 91, 92 or 93 get a TemporalConverterFactory converter;
			// every other value gets one from ConverterFactory.
			switch(column.getMaxLength()) 
			{
				case 91: // DATE
				case 92: // TIME
				case 93: // DATETIME
					this.converters[i] = TemporalConverterFactory.create(this.context, column);
					break;
					
				default:
					this.converters[i] = ConverterFactory.create(this.context, column);
					break;
			}
		}
	}
}
