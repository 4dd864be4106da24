package RenvaNo;

// The remoting/SQL messages the statement and packet code build (Messages' calls, without the remoting Localizer).
public class RemotingMessageBundle {
	public static String format(String pattern, Object... args) {
		return ErrorFactory.format(pattern, args);
	}

	public static SqlError.Builder buildMessage(String pattern, Object... args) {
		return new SqlError.Builder().message(pattern, args);
	}
}
