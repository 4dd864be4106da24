/*
 * Marker interface: a Resource subtype that declares no members of its own.
 */
package RenvaNo;

public interface CacheableResource extends Resource {
}
