package RenvaNo;

class CodedError extends CodecException {
    CodedError(int code, String msg) {
        super(code, msg);
    }
}
