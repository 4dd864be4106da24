/*
 * Models a STOP_SENDING transport frame of type 5, carrying a stream id and an application error
 * code as variable-length integers.
 */
package RenvaNo;

class StopSendingFrame extends TransportFrame
{

    public long streamId;
    public long errorCode;

    public StopSendingFrame()
    {
        frameType = 5;
    }

    public StopSendingFrame(long streamId, long errorCode)
    {
        frameType = 5;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }

    @Override
    public void read(FrameBuffer source)
    {
        // read parses only the two fields, while write emits the type first, so the caller must
        // already have consumed the type.
        streamId = source.readVarLong();
        errorCode = source.readVarLong();
    }

    @Override
    public void write(FrameBuffer dest)
    {
        dest.writeVarInt(5);
        dest.writeVarLong(streamId);
        dest.writeVarLong(errorCode);
    }

    public String toString()
    {
        return "STOP_SENDING: (StreamId: " + streamId + ", AppErrorCode: " + errorCode + ")";
    }

}
