package RenvaNo;

import java.util.Hashtable;

// Settings of a remoting server: where sessions get their backend connection and the users that may log in.
class ServerConfig {
    // digest of mysql_native_password
    public static final String DEFAULT_OPTIONS = "SHA-1";

    public ConnectionFactory connectionFactory;
    public DatabaseConnection connection;
    public UserStore userStore = new UserStore();

    public UserStore getUserStore() {
        return userStore;
    }

    // users by name (case-insensitive)
    static class UserStore {
        private final Hashtable<String, UserEntry> users = new Hashtable<String, UserEntry>();

        public void add(UserEntry user) {
            users.put(user.getName().toLowerCase(), user);
        }

        public UserEntry findUser(String name) {
            return name == null ? null : users.get(name.toLowerCase());
        }
    }
}
