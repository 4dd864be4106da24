package RenvaNo;

// Messages of command-line option errors.
final class OptionMessages {
    public static final String LONG_OPTION_MISSING = "The long option name of the option must be set.";
    public static final String NAME_MISSING = "An option must have a name or a long option name.";
}
