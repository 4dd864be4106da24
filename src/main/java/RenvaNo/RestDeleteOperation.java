package RenvaNo;

// EXECUTEDELETE (REST): POST {url}/_api/web/lists/GetByTitle('{table}')/items({id}) with X-HTTP-Method DELETE; AffectedRows=1.
public class RestDeleteOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		RestUpdateOperation.write(ctx, "DELETE", "delete");
	}
}
