/*
 * Holds authentication settings: an enabled flag, a token, a user name and password, and an
 * endpoint. The two-argument constructor fills only the credentials, so the flag stays false and
 * the token and endpoint stay null.
 */
package RenvaNo;

class AuthConfig {
    private boolean enabled;
    private String token;
    private String userName;
    private String password;
    private String endpoint;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public AuthConfig() {
    }

    public AuthConfig(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

}
