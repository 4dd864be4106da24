/*
 * Routes a command to one operation object chosen by the operationName parameter, dispatching it
 * through the command together with the inherited request. execute first reads parameters and
 * applies SharepointAuth configuration, then walks an if-else chain in which the first matching
 * name wins. A name that matches no branch ends the method with no dispatch and no error.
 */
package RenvaNo;

public class SharePointOperationHandler extends OperationBase implements Describable {

    @Override
    public String getOperationName() {
        return null;
    }

    @Override
    public void execute( Command handler ) throws ProtocolException {
        // Both this call and SharepointAuth.configure run before any branch, so every dispatched
        // operation receives the request after both have acted on it.
        readParameters( handler );

        SharepointAuth.configure( configuration, handler, request );

        // Most names are compared with StringUtils.equalsIgnoreCase; the role and group names
        // further down go through StringUtils.containsAny instead.
        String operationName = handler.getParameter( "operationName" );
        if (StringUtils.equalsIgnoreCase( operationName, "GetOAuthAccessToken" )) {
            handler.dispatch( new OAuthAccessTokenOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "GetOAuthAuthorizationURL" )) {
            handler.dispatch( new OAuthAuthorizationUrlOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "RefreshOAuthAccessToken" )) {
            // RefreshOAuthAccessToken reuses OAuthAccessTokenOperation and differs from
            // GetOAuthAccessToken only by setting granttype to REFRESH on the request before
            // dispatching.
            request.setParameter( "granttype", "REFRESH" );
            handler.dispatch( new OAuthAccessTokenOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "DownloadDocument" )) {
            handler.dispatch( new RemoteFileInput(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "DownloadAttachment" )) {
            handler.dispatch( new DownloadAttachmentOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "GetCurrentUser" )) {
            handler.dispatch( new CurrentUserOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "CreateFolder" )) {
            handler.dispatch( new AddFolderOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "UploadDocument" )) {
            handler.dispatch( new FileUploadHandler(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "DeleteDocument" )) {
            handler.dispatch( new DeleteDocumentOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "CheckInDocument" )) {
            handler.dispatch( new CheckInDocumentOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "CheckOutDocument" )) {
            handler.dispatch( new CheckOutDocumentOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "CopyDocument" )) {
            handler.dispatch( new CopyDocumentOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "DiscardCheckOutDocument" )) {
            handler.dispatch( new UndoCheckOutAction(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "AddAttachment" )) {
            handler.dispatch( new AddAttachmentOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "DeleteAttachment" )) {
            handler.dispatch( new GetAttachment(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "UpdateAttachment" )) {
            handler.dispatch( new UpdateAttachmentOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "MoveAttachmentOrDocument" ) || StringUtils.equalsIgnoreCase( operationName, "RenameAttachmentOrDocument" )) {
            // Move and rename both map to one MoveFileAction, and operationName is not rewritten
            // here, so the request it receives is the same for either name.
            handler.dispatch( new MoveFileAction(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "AddListColumn" )) {
            handler.dispatch( new AddListFieldAction(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "DeleteList" )) {
            handler.dispatch( new DeleteListOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "DeleteListColumn" )) {
            handler.dispatch( new DeleteFieldAction(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "AddList" )) {
            handler.dispatch( new ListCreateCommand(), request );
        }
        else if (StringUtils.containsAny( new String[]{ "BreakRoleInheritance", "AddRoleAssignment", "RemoveRoleAssignment" }, operationName )) {
            handler.dispatch( new RoleAssignmentOperation(), request );
        }
        else if (StringUtils.containsAny( new String[]{ "AddUserToGroup", "RemoveUserFromGroup" }, operationName )) {
            handler.dispatch( new UserGroupOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "AddImage" )) {
            handler.dispatch( new AddThumbnailOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "CopyFolderJob" )) {
            // CopyFolderJob and MoveFolderJob both build CopyJobRequest, with false and true
            // respectively as the only argument that separates them.
            handler.dispatch( new CopyJobRequest( false ), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "MoveFolderJob" )) {
            handler.dispatch( new CopyJobRequest( true ), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "GetJobStatus" )) {
            // GetJobStatus uses a separate CopyJobStatusChecker rather than CopyJobRequest.
            handler.dispatch( new CopyJobStatusChecker(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "CheckPermissions" )) {
            handler.dispatch( new BasePermissionsProvider(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "AddPage" )) {
            handler.dispatch( new AddPageOperation(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "GetFileSensitivityLabel" )) {
            handler.dispatch( new SensitivityLabelProcedure(), request );
        }
        else if (StringUtils.equalsIgnoreCase( operationName, "ListFilesFromFolder" )) {
            // Every branch creates a new operation instance per call, so no operation object is
            // shared between commands.
            handler.dispatch( new LibraryFolderListing(), request );
        }
    }

}
