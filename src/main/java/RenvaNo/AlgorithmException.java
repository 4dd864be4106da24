package RenvaNo;

// Checked error of digest, cipher and provider code.
public class AlgorithmException extends Exception {
    public AlgorithmException(String message) {
        super(message);
    }
}
