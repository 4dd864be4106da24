package RenvaNo;

import java.util.Hashtable;

// One entry of a ChainedException: category, error code, message number, text and named properties.
// (ChainedException reads the number as getMessage() and the text as getSqlState().)
public class SqlError {
    private final ErrorCategory category;
    private final int errorCode;
    private final int number;
    private final String text;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public SqlError(String text) {
        this(ErrorCategory.CORE, 0, text, stateFor(1));
    }

    public SqlError(ErrorCategory category, String text) {
        this(category, 0, text, stateFor(1));
    }

    public SqlError(ErrorCategory category, int errorCode, String text, int number) {
        this.category = category == null ? ErrorCategory.CORE : category;
        this.errorCode = errorCode;
        this.text = text == null ? "" : text;
        this.number = number;
    }

    // the message number of an entry of the given severity (1 = error)
    public static int stateFor(int severity) {
        return severity;
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getMessage() {
        return number;
    }

    public String getSqlState() {
        return text;
    }

    // the source position an entry names by its line and column properties (a syntax error's), else -1
    public int getLine() {
        return StringUtils.parseIntOrDefault(getDetail("line"), -1);
    }

    public int getColumn() {
        return StringUtils.parseIntOrDefault(getDetail("column"), -1);
    }

    public String getDetail(String name) {
        return name == null ? null : properties.get(name);
    }

    public void appendTo(StringBuilder sb, boolean full) {
        if (full) {
            sb.append('[').append(category).append(']');
            if (errorCode != 0) {
                sb.append(" (").append(errorCode).append(')');
            }
            sb.append(' ');
        }
        sb.append(text);
    }

    public static class Builder {
        private ErrorCategory category = ErrorCategory.CORE;
        private int errorCode;
        private int number = stateFor(1);
        private String text = "";
        private final Hashtable<String, String> properties = new Hashtable<String, String>();

        public Builder code(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder withCode(int errorCode) {
            return code(errorCode);
        }

        public Builder number(int number) {
            this.number = number;
            return this;
        }

        public Builder category(ErrorCategory category) {
            this.category = category;
            return this;
        }

        public Builder message(String pattern, Object... args) {
            this.text = ErrorFactory.format(pattern, args);
            return this;
        }

        // the bundle translates the pattern first
        public Builder message(MessageTranslator bundle, String pattern, Object... args) {
            this.text = Localizer.format(bundle, pattern, args);
            return this;
        }

        public Builder property(String name, String value) {
            if (name != null && value != null) {
                properties.put(name, value);
            }
            return this;
        }

        public SqlError build() {
            SqlError e = new SqlError(category, errorCode, text, number);
            e.properties.putAll(properties);
            return e;
        }
    }
}
