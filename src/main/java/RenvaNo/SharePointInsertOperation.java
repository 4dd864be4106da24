/*
 * Runs an INSERT: it prepares the request, turns off query mode and paging, calls
 * SharepointAuth.validate, sets url to baseUrl plus "_api", processes the statement, then
 * finishes.
 */
package RenvaNo;

public class SharePointInsertOperation extends RestOperation implements ResultProcessor {
    @Override
    public void execute(RequestContext request) throws ServiceException {
        super.prepare(request);
        
        this.queryMode = false;
        this.pagingEnabled = false;
        
        SharepointAuth.validate(this.inputSpec, request, this.parameters);
        
        this.parameters.set("url", this.baseUrl + "_api");
        
        processStatement(request, SqlDialect.INSERT);
        
        super.finish(request);
    }
}
