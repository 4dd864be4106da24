package RenvaNo;

import java.util.UUID;

// A registered remoting statement/connection: id, type (the statement's "type" attribute), enabled flag, bytes moved and start time.
public class ConnectionEntry {
    public final String id;
    public String type;
    public boolean enabled = true;
    public long bytes;
    public final DateUtils started;
    private final Command command;

    public ConnectionEntry(Command statement, DateUtils started) {
        this(UUID.randomUUID().toString(), statement, started);
        Object t = statement == null ? null : statement.getAttribute("type");
        this.type = t == null ? null : t.toString();
    }

    private ConnectionEntry(String id, Command statement, DateUtils started) {
        this.id = id;
        this.command = statement;
        this.started = started;
    }

    public Command getCommand() {
        return command;
    }

    // a snapshot of the entry
    public ConnectionEntry copy() {
        ConnectionEntry c = new ConnectionEntry(id, command, started);
        c.type = type;
        c.enabled = enabled;
        c.bytes = bytes;
        return c;
    }
}
