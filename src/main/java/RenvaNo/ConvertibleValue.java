/*
 * Marker interface that adds nothing beyond what ValueCodec declares.
 */
package RenvaNo;

public interface ConvertibleValue extends ValueCodec {
    
}
