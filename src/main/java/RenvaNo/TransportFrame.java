package RenvaNo;

// QUIC transport frame: write puts the frame type and fields; read takes the fields after the type.
abstract class TransportFrame {
	protected long frameType;

	public abstract void read(FrameBuffer source);

	public abstract void write(FrameBuffer dest);
}
