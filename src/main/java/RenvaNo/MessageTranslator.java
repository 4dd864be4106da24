package RenvaNo;

// Translates a message (keyed by its default text) of a bundle into the current language.
public interface MessageTranslator {
	String translate(String bundleName, String key);
}
