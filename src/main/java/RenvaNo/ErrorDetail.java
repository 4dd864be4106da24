package RenvaNo;

// Structured detail of an error: what kind of failure it was (auth, permission, not found, server).
public abstract class ErrorDetail {
    public static class AuthDetail extends ErrorDetail {
    }

    public static class PermissionDetail extends ErrorDetail {
    }

    public static class NotFoundDetail extends ErrorDetail {
    }

    public static class ServerDetail extends ErrorDetail {
        public int code;
        public String source;
        public String details;
    }
}
