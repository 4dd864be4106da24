package RenvaNo;

// TSTInfo tsa: [0] EXPLICIT GeneralName, kept as its encoding.
class ExtraData extends Element {
}
