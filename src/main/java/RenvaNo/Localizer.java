package RenvaNo;

// Looks messages up in the current bundle and formats their {n} arguments.
public class Localizer {
	public static final String CURRENT_BUNDLE = "default";

	public static String format(MessageTranslator translator, String pattern, Object... args) {
		// the translations are Japanese: English keeps the pattern
		String text = translator == null || !"ja".equals(java.util.Locale.getDefault().getLanguage()) ? pattern : translator.translate(CURRENT_BUNDLE, pattern);
		return ErrorFactory.format(text, args);
	}

	public static String localize(String pattern, Object... args) {
		return format(Messages.INSTANCE, pattern, args);
	}
}
