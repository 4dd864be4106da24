package RenvaNo;

public class RoleAssignmentsCommand implements Describable, PatchPropertiesHandler {
    private RequestContext context;

    @Override
    public void execute ( RequestContext context ) throws ServiceException {
        this.context = context;

        XmlResponseParser parser = new XmlResponseParser( this, false );
        SharePointRestClient connection = new SharePointRestClient( context, parser );
        connection.configure( );

        String listName = context.getInput( "listname" );
        String decodedId = context.getInput( "itemid" );

        String url;
        if ( StringUtils.isNullOrEmpty( listName ) ) {
            throw OperationErrorFactory.missingParameter( "ObjectName" );
        } else if ( StringUtils.isNullOrEmpty( decodedId ) ) {
            url = connection.getWebApiUrl( ) + "/lists/getbytitle('{0}')/roleassignments";
            url = StringUtils.format( url, connection.escapeQuotes( new String[] {listName } ) );
        } else {
            url = connection.getWebApiUrl( ) + "/lists/getbytitle('{0}')/items('{1}')/roleassignments";
            url = StringUtils.format( url, connection.escapeQuotes( new String[] {listName, decodedId } ) );
        }

        connection.sendRequest( context, url, "GET", null );
        if ( parser.buildError( ) != null ) {
            throw parser.buildError( );
        }
    }

    @Override
    public String getDescription ( ) {
        return "";
    }

    @Override
    public void applyPatchProperties ( FieldDescriptor fieldDescriptor ) throws ServiceException {
        for ( int i = 0; i < fieldDescriptor.names.size( ); i++ ) {
            String key = (String) fieldDescriptor.names.get( i );
            Object val = fieldDescriptor.values.get( i );
            if ( StringUtils.equalsIgnoreCase( "principalid", key ) ) {
                this.context.setOutput( "principalid", (String) val );
            } else if ( StringUtils.equalsIgnoreCase( "member", key ) ) {
                FieldDescriptor patch2 = (FieldDescriptor) val;
                this.context.setOutput( "memberdeferred", patch2.deferredUri );
            } else if ( StringUtils.equalsIgnoreCase( "roledefinitionbindings", key ) ) {
                FieldDescriptor patch2 = (FieldDescriptor) val;
                this.context.setOutput("roledefinitionbindingsdeferred", patch2.deferredUri);
            }
        }

        this.context.commitRow( );
    }

}
