/*
 * Looks up a resource by id, returning its properties or throwing ServiceException.
 */
package RenvaNo;

public interface ResourceLocator {

    public PropertyBag getResource(String resourceId) throws ServiceException;
}
