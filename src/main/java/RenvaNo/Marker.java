package RenvaNo;

/**
 * Marker interface.
 *
 */
public interface Marker
{

}
