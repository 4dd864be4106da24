package RenvaNo;

public class DownloadDocumentOperation implements Describable, TransferListener {
    private RequestContext context;

    @Override
    public String getDescription () {
        return "";
    }

    @Override
    public void execute ( RequestContext context ) throws ServiceException {
        this.context = context;
        SharePointFileClient client = new SharePointFileClient( this );
        SharePointHelper.configureConnection( context, client );

        if ( StringUtils.isPlatformHttpClientRequired() ) {
            StringUtils.applyPlatformSettings( context, (String[]) null );
            client.config("UsePlatformHTTPClient=true");
        }


        RemoteFileLocation fileLocation = SharePointHelper.openDocument( context, client );
        String localFile = SharePointHelper.getInputOrDefault( "localFile", context, "" );
        java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();

        try {
            if ( localFile.isEmpty() )
                client.setOutputStream( content ); // the document is returned base64 in Content
            client.setRemoteFile( localFile );
            String version = context.getInput( "version" );
            if ( !StringUtils.isNullOrEmpty( version ) ) { // an older version (1.0, 2.0...): its URL among the document's versions
                client.listVersions( fileLocation.filePath );
                for ( int i = 0; i < client.getVersionCount(); i++ )
                    if ( client.getVersionLabel( i ).replace( "@", "" ).equals( version ) )
                        client.config( "VersionURL=" + client.getVersionUrl( i ) );
            }
            client.downloadDocument( fileLocation.filePath );
            if ( localFile.isEmpty() )
                context.setOutput( "Content", java.util.Base64.getEncoder().encodeToString( content.toByteArray() ) );
            reportStatus( context, true );
        } catch ( ServiceException ex ) {
            SharePointHelper.throwPlatformError(context, ex);
            reportStatus(context, false);
        }
    }

    private void reportStatus(RequestContext requestContext, boolean success) throws ServiceException {
        requestContext.setOutput("Success", success ? "true" : "false");
        requestContext.commitRow();
    }

    @Override
    public void recordTransfer(String source, String destination, String fileName, long length, String status, String message) {
    }


}
