/*
 * A Codec whose bitLength is set to 160 at construction.
 */
package RenvaNo;

class PacketBufferSettings extends Codec {
	public PacketBufferSettings() {
		bitLength = 160;
	}
}
