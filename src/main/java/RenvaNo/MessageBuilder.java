package RenvaNo;

// The SqlError of a formatted message: ExceptionConverter.wrap(MessageBuilder.of(pattern, args).build()).
public final class MessageBuilder {
	private final String pattern;
	private final Object[] args;

	private MessageBuilder(String pattern, Object[] args) {
		this.pattern = pattern;
		this.args = args;
	}

	public static MessageBuilder of(String pattern, Object... args) {
		return new MessageBuilder(pattern, args);
	}

	public SqlError build() {
		return new SqlError.Builder().number(0).category(ErrorCode.SQL).message(pattern, args).build();
	}
}
