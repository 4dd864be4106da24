package RenvaNo;

/**
 * The SharePointListWriter writes to the SharePoint list to update item
 * fields in the list or to move or rename attachments and documents.
 */
public class SharePointListWriter implements ServiceHandler, ResultProcessor
{
	private int itemCount;

	// Constructor
	public SharePointListWriter()
	{
		super();
		// -1 marks single-item mode; only an itemcount run changes it, and the value is never
		// reset for later calls on the same instance.
		itemCount = -1;
	}

	// ////
	// //// ServiceHandler
	// ////
	@Override
	public void execute( Command cmd ) throws ProtocolException
 	{
		SharePointListRequest request = new SharePointListRequest( this );
		String sOperation = cmd.getParam( "operationname" );
		// Attachment and document operations do not need an item id.
		boolean bAttachment = StringUtils
				.equalsIgnoreCase( sOperation,
						"spsMoveAttachmentOrDocument" )
				|| StringUtils.equalsIgnoreCase( sOperation,
						"spsRenameAttachmentOrDocument" );

		SharePointHelper.configureRequest( cmd, request );
		if ( StringUtils.isPlatformHttpEnabled() )
		{
			StringUtils.applyHttpOptions( cmd, null );
			request.addOption( "UsePlatformHTTPClient=true" );
		}

		// Setup the input parameters
		// List parameter is required:
		SharePointHelper.requireNonEmptyInput( "list", cmd );
		// ItemID is required for update, not for attachment management:
		if ( !bAttachment ) SharePointHelper.requireNonEmptyInput( "itemid", cmd );

		try
		{
			request.setListName( cmd.getParam( "list" ) );
			if ( !StringUtils.isEmpty( cmd.getParam( "continueonerror" ) ) )
				request.addOption( "continueonerror="
						+ cmd.getParam( "continueonerror" ) );
		}
		catch ( ProtocolException x )
		{
			SharePointHelper.handleRequestError( cmd, request, x );
			SharePointHelper.throwPlatformError( cmd, x );
		}

		// The name and value parameters must pair up
		int nNames = cmd.getParamCount( "name" );
		int nValues = cmd.getParamCount( "value" );

		// Names and values must pair up, even in item-count mode, which reads neither of them.
		if ( nNames != nValues )
			throw ErrorBuilder.build( "SharePoint Exception", "Your parameter names"
					+ " and values must contain the same number of entries." );
		// Several items, one per itemcount entry?
		try
		{
			if ( !StringUtils.isEmpty( cmd.getParam( "itemcount" ) ) )
			{
				// A non-numeric item count becomes -1, so no items are added.
				itemCount = StringUtils.toInt( cmd.getParam( "itemcount" ), -1 );

				for ( int i = 0; i < itemCount; i++ )
				{
					request.addItem();
					
					// Each item gets one slot per field name; field j takes its value at index i
					// and its format at index j. With 2 items and fields a and b, item 1 reads
					// a[1] and b[1].
					request.setItemFlag( i, cmd.getParamCount( "fieldname" ) );
					for ( int j = 0; j < request.getItemFlag( i ); j++ )
					{
						request.setItemMode( i, j );
						String sField = cmd.getParamAt( "fieldname", j );
						request.setItemName( i, sField );
						
						// Read field value from attr_ if present
						if( cmd.getParams().getValues( "attr_" + sField ).length > 0 )
							sField = "attr_" + sField;   					
						
						String sValue = cmd.getParamAt( sField, i );
						sValue = !StringUtils.isEmpty( sValue ) ? StringUtils
								.trim( sValue ) : "";
						String sFormat = StringUtils.defaultIfEmpty(
								cmd.getParamAt( "format", j ), "String" );
	
						if ( !StringUtils.isEmpty( sFormat ) )
						{
							sFormat = sFormat.toLowerCase(); 
							// Empty dates stay empty; a boolean that cannot be parsed is written
							// as "0".
							if ( sFormat.equals( "datetime" )
									&& !StringUtils.isEmpty( sValue ) )
								sValue = SharePointHelper.toIsoDate( sValue );
							else if ( sFormat.equals( "boolean" ) )
								sValue = StringUtils.toBoolean( sValue, false ) ? "1"
										: "0";
						}
	
						request.setItemValue( i, sValue );
					}
				}
						
			}
			else
			{
				// Add one item
				request.addItem();
				int nIx = request.getItemCount() - 1;
						
				// Add one more to account for the item ID:
				request.setItemFlag( nIx, nValues + 1 );
						
				// Specify the item ID:
				request.setItemMode( nIx, 0 );
				request.setItemName( nIx, "ID" );
				request.setItemValue( nIx, cmd.getParam( "itemid" ) );
						
				for ( int i = 0; i < nValues; i++ )
				{
					// Evaluate the format and convert the value if necessary
					String sValue = SharePointHelper.convertValue(
						cmd.getParamAt( "value", i ), StringUtils.defaultIfEmpty(
							cmd.getParamAt( "format", i ), "String" ) );
						
					// Add the name and value to the item
					request.setItemMode( nIx, i + 1 );
					request.setItemName( nIx, cmd.getParamAt( "name", i ) );
					request.setItemValue( nIx, sValue );
				}		
				}

			// Lets processResponse receive the results of the request.
			request.attachWriter( this );
			
			if ( bAttachment )
			{
				request.setListMissing( true );
				// Perform the document or attachment operation
				request.moveItems();
				// The error is set after every move or rename, including ones that succeeded.
				request.setError( ErrorBuilder.build( "SuccessWithError" ) );
			}
			else request.updateItems();
		}
		catch ( ProtocolException x )
		{
			// Errors other than 0x00000000 are passed on for single-item
			// updates only
			SharePointHelper.handleRequestError( cmd, request, x );

			String sCode = StringUtils.getErrorCode( x );
			// Only a single-item write with an error code other than the zero code is rethrown;
			// item-count errors stop after handleRequestError.
			if ( !(StringUtils.contains( sCode, "[0x00000000]", true ) || 
					!StringUtils.isEmpty( cmd.getParam( "itemcount" ) )) )
			{
				SharePointHelper.throwPlatformError( cmd, x );
				
				// Success is set to false only when no query object is present.
				if ( cmd.getObject( "query" ) == null )
						cmd.put( "Success", "false" );
			}
		}

		// Runs on both the success path and a handled error.
		SharePointHelper.finishRequest( cmd, request );
	}
	
	@Override
	public String getName()
	{
		return "";
	}
	
	// ////
	// //// ResultProcessor
	// ////
	@Override
	public void processResponse( Command cmd ) throws ProtocolException
	{
		Request request = cmd.getRequest();
		cmd.put( "id", request.getParam( "ows_id" ) );

		String sErrCode = request.getParam( "errorcode" );
		String sErrText = request.getParam( "errortext" );

		// Item-count writes report the status; single-item writes also report the title
		if ( itemCount > -1 )
			writeStatus( cmd, sErrCode, sErrText );
		else
			writeTitleStatus( cmd, request, sErrText );
	}
	
	private void writeStatus( Command cmd, String sErrCode, String sErrText )
			throws ProtocolException
	{
		if ( StringUtils.isEmpty( sErrText ) )
			cmd.put( "Success", "true" );
		else
		{
			cmd.put( "Success", "false" );
			cmd.put( "ErrorStatusCode", sErrCode );
			cmd.put( "ErrorMessage", sErrText );
		}

		// Finishes the command only after every status field has been written.
		cmd.finish();
	}

	private void writeTitleStatus( Command cmd, Request request, String sErrText )
			throws ProtocolException
	{
		cmd.put( "title", request.getParam( "ows_title" ) );

		if ( !StringUtils.isEmpty( sErrText ) )
		{
			cmd.put( "@affectedrows", "0" );
			cmd.put( "Success", "false" );
		}
		else
		{
			cmd.put( "@affectedrows", "1" );
			cmd.put( "Success", "true" );
		}

		cmd.finish();
	}
}
