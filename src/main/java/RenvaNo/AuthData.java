package RenvaNo;

// TSTInfo Accuracy: SEQUENCE { seconds INTEGER OPTIONAL, millis [0] INTEGER OPTIONAL, micros [1] INTEGER OPTIONAL }.
class AuthData {
    public int seconds = 0;
    public int millis = 0;
    public int micros = 0;

    public void decode(AsnDerParser parser) {
        parser.beginSequence();
        if (parser.getTag() == 2) {
            this.seconds = parser.readInt32();
        }
        if (parser.getTag() == 0x80) {
            this.millis = parser.readInt32();
        }
        if (parser.getTag() == 0x81) {
            this.micros = parser.readInt32();
        }
        parser.endSequence();
    }
}
