package RenvaNo;

// Body part of a composite codec (raw value).
class BodyCodec extends BaseCodec {
}
