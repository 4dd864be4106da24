/*
 * Serves a resource through a delegate handler. The delegate is opened by the name's base name and
 * extension, and its directory and path headers are then set. load must be called before
 * getHeaders or write, because until then the delegate is null.
 */
package RenvaNo;

class ResourceRedirect implements ResourceHandler {
	private String fullName;
	private String fileName;
	private String folderName;
	private ResourceHandler delegate = null;

	public ResourceRedirect(String name, String folderName) throws ServiceException {
		fileName = name;
		this.folderName = folderName;
		fullName = FileNames.getBaseName(name) + "." + FileNames.getExtension(name);
	}

	public boolean isLoaded() {
		return delegate != null;
	}

	public void load(RequestParameters p) throws ServiceException {
		delegate = p.openResource(fullName);
		resolveLocation(p, delegate, folderName, fileName);
	}

	@Override
	public ResourceInfo getHeaders() {
		return delegate.getHeaders();
	}

	@Override
	public void write(RequestParameters p) throws ServiceException {
		delegate.write(p);
	}

	/**
	 * Resolves the alias against the folder and splits off the part before the last '/'. For
	 * example, "docs/a/b.html" gives folder "docs/a". A slash at index 0 or no slash gives "". If
	 * resolution fails, the given folder and alias are kept.
	 */
	public static void resolveLocation(RequestParameters p, ResourceHandler req, String folderName, String alias) {
		String folder = folderName;

		try {
			String path = TypeHelper.resolvePath(p, folderName, alias);
			alias = TypeHelper.normalizePath(path);

			int index = alias.lastIndexOf('/');

			if (index > 0) {
				folder = alias.substring(0, index);
			} else {
				folder = "";
			}

		} catch (Exception e) {
		}
		req.getHeaders().setDirectory(folder);
		req.getHeaders().setPath(alias);
	}

}
