package RenvaNo;

class ByteArrayRecord {
    
    public String text = "";
    public byte[] data = EmptyBytes.EMPTY;
    
    public void readFrom(MessageReader reader) {
        reader.beginSequence();
        text = reader.readOid();
        data = reader.readRaw();
        reader.endSequence();
    }
    
    public void writeTo(MessageWriter writer) {
        writer.beginSequence();
        writer.writeOid(text);
        writer.writeRaw(data);
        writer.endSequence();
    }
}
