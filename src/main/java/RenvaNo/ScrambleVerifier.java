package RenvaNo;

import java.security.MessageDigest;

// Checks a mysql_native_password auth response: token = SHA1(pw) XOR SHA1(scramble + SHA1(SHA1(pw))),
// so SHA1(token XOR SHA1(scramble + stored)) must equal the stored SHA1(SHA1(pw)).
class ScrambleVerifier {
    private final byte[] token;
    private final byte[] scramble;
    private final byte[] stored;
    private final String algorithm;

    public ScrambleVerifier(byte[] token, byte[] scramble, byte[] stored, String algorithm) {
        this.token = token;
        this.scramble = scramble;
        this.stored = stored;
        this.algorithm = algorithm;
    }

    public boolean verify() throws Exception {
        if (token == null || stored == null || scramble == null)
            return false;
        MessageDigest md = MessageDigest.getInstance(algorithm);
        if (token.length == 0)
            return MessageDigest.isEqual(stored, md.digest(md.digest(new byte[0]))); // empty password
        md.update(scramble);
        byte[] mask = md.digest(stored);
        if (token.length != mask.length)
            return false;
        byte[] candidate = new byte[mask.length];
        for (int i = 0; i < mask.length; i++)
            candidate[i] = (byte) (token[i] ^ mask[i]);
        return MessageDigest.isEqual(md.digest(candidate), stored);
    }
}
