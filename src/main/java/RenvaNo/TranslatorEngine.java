package RenvaNo;

// Engine behind DelegatingLogger: translates the escape sequences of a log line and reports to its listener.
public class TranslatorEngine {
    // While true (during setup) no events are reported.
    public boolean initialized;
    private final LogListener listener;
    private final String source;
    private boolean strict = true;
    private boolean verbose;
    private boolean trace;

    public TranslatorEngine(LogListener listener, Object host) throws CodecException {
        this.listener = listener;
        this.source = host == null ? "" : host.getClass().getSimpleName();
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    // Expands \n \r \t \b \f \0 \\ \' \" and \\uXXXX; a bad escape fails in strict mode, else it is kept as is.
    public String translate(String line) throws CodecException {
        if (line == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c != '\\' || i + 1 == line.length()) {
                sb.append(c);
                continue;
            }
            char e = line.charAt(++i);
            int k = "nrtbf0\\'\"".indexOf(e);
            if (k >= 0) {
                sb.append("\n\r\t\b\f\0\\'\"".charAt(k));
            } else if (e == 'u' && i + 4 < line.length() && line.substring(i + 1, i + 5).matches("[0-9A-Fa-f]{4}")) {
                sb.append((char) Integer.parseInt(line.substring(i + 1, i + 5), 16));
                i += 4;
            } else if (strict) {
                throw new CodecException(102, "Invalid escape sequence \\" + e + " at position " + (i - 1) + ".");
            } else {
                sb.append('\\').append(e);
                if (!initialized) {
                    listener.reportWarning(source, "Invalid escape sequence \\" + e, i - 1, line);
                }
            }
        }
        String result = sb.toString();
        if (!initialized) {
            if (trace) {
                listener.reportTrace(source, line, result);
            }
            if (verbose) {
                listener.reportMessage(result);
            }
        }
        return result;
    }
}
