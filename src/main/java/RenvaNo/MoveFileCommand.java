/*
 * Moves or renames one file by building a property bag with ID, FileRef and MoveNewUrl fields and
 * running it through an operation dispatcher, with this object passed as the row callback. Rows
 * reported back through onRow can set a sticky failure flag. After the run, execute combines that
 * flag with the request's own Success output, writes "true" or "false", and completes the request.
 * The target URL is the destination folder plus the source file name for the
 * spsMoveAttachmentOrDocument operation; otherwise it is the source URL with its file name
 * replaced by newFileName.
 */
package RenvaNo;

import java.io.IOException;

public class MoveFileCommand implements ResultCallback, Describable {

    /**
     * This flag is only ever set and never cleared, so it accumulates over every row this instance
     * sees.
     */
    private boolean failed; // a row of the move's UpdateListItems run that failed (Success=false)

    @Override
    public void onRow(PropertyBag command) throws ServiceException {
        // The OR keeps a failure sticky. If one row among many reports "false", the whole move
        // reports failure.
        failed |= StringUtils.isEqual(command.get("Success"), "false");
    }

    @Override
    public String describe() {
        return null;
    }

    @Override
    public void execute(RequestContext command) throws ServiceException {

        String sourceFileURL = command.getParameter("sourcefileurl");

        String fileName;

        try {
            // A failure to extract the file name becomes a service error asking for a proper file
            // URL.
            fileName = StringUtils.getFileName(sourceFileURL);
        } catch (IOException e) {
            throw ExceptionConverter.fromCause(e, OperationErrorFactory.withMessage("Please provide proper File Url with correct filename and extension.").build());
        }

        String newName;

        if (StringUtils.isEqual(command.getParameter("operationname"), "spsMoveAttachmentOrDocument")) {
            // A slash is inserted only when needed. For example, "/Docs/Archive" with "a.txt"
            // gives "/Docs/Archive/a.txt", and "/Docs/Archive/" gives the same result.
            newName = command.getParameter("DestinationFolderURL") +
                    (StringUtils.endsWith(command.getParameter("DestinationFolderURL"), "/", true) ? fileName : "/" + fileName);
        } else {
            // This is a rename in place: the file name inside the source URL is swapped for
            // newFileName.
            newName = StringUtils.replaceFileName(sourceFileURL, fileName, command.getParameter("newFileName"));
        }

        // Fields are added as repeated name#, value#, format# triples in a fixed order, one triple
        // per field.
        PropertyBag data = RecordSetFactory.createDefaultView();
        data.add("list", command.getParameter("list"));
        data.add("operationname", command.getParameter("operationname"));
        data.add("name#", "ID");
        data.add("value#","New");
        data.add("format#", "12");

        data.add("name#", "FileRef");
        data.add("value#", command.getParameter("sourcefileurl"));
        data.add("format#", "12");

        data.add("name#", "MoveNewUrl");
        data.add("value#", newName);
        data.add("format#","12");


        ((OperationContext) command).runOperation(new SpsOperationDispatcher(), data, this);

        // Success requires both that no row failed and that the request output's Success is not
        // "false".
        setResult(command, !failed && !StringUtils.isEqual(command.getOutput().get("Success"), "false"));

    }

    private void setResult(RequestContext command, boolean successfull) throws ServiceException {
        // The output is written before complete() is called.
        command.setOutput("Success", successfull ? "true" : "false");
        command.complete();
    }
}
