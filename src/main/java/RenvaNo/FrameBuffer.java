package RenvaNo;

// The buffer QUIC transport frames are read from and written to.
class FrameBuffer extends QuicBuffer {
	FrameBuffer() {
	}

	FrameBuffer(byte[] data) {
		super(data);
	}
}
