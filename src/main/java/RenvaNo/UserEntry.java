package RenvaNo;

import java.security.MessageDigest;

// A remoting user and its mysql_native_password hash, SHA1(SHA1(password)).
class UserEntry {
    private final String name;
    private final byte[] passwordHash;

    public UserEntry(String name, String password) throws Exception {
        this.name = name;
        MessageDigest sha1 = MessageDigest.getInstance(ServerConfig.DEFAULT_OPTIONS);
        this.passwordHash = sha1.digest(sha1.digest(password.getBytes(Charsets.DEFAULT)));
    }

    public String getName() {
        return name;
    }

    public byte[] getPasswordHash() {
        return passwordHash;
    }
}
