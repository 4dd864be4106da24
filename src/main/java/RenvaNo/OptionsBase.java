package RenvaNo;

// Base of the option listeners (OptionsListener).
public interface OptionsBase {
}
