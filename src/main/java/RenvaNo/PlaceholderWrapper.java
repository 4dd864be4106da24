/*
 * Declares a package-private WrapperBase subclass that adds no members of its own.
 */
package RenvaNo;

class PlaceholderWrapper extends WrapperBase
{
}
