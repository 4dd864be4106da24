package RenvaNo;

// FormatterBase under PadStringFunction's name.
public abstract class StringFunctionBase extends FormatterBase {
}
