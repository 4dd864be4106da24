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


        String siteURL = context.getInput( "siteURL" );
        String library = context.getInput( "library" );
        String remoteFile = context.getInput( "remotefile" );

        if ( remoteFile.toLowerCase().startsWith("http://") || remoteFile.toLowerCase().startsWith("https://") ) {
            SharePointHelper.validateRemoteFile( siteURL, library, remoteFile );
        }
        RemoteFileLocation fileLocation = SharePointHelper.parseFileLocation( siteURL, library, remoteFile );

        try {
            client.setSiteUrl( fileLocation.siteUrl );
            client.setLibrary( fileLocation.library );
            client.setRemoteFile( SharePointHelper.getInputOrDefault( "localFile", context, "" ) );
            client.downloadDocument( fileLocation.filePath );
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
