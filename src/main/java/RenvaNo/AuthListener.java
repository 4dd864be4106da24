package RenvaNo;

// Told of failed logins (protocol name, user).
interface AuthListener {
    void onFailure(String protocol, String user);
}
