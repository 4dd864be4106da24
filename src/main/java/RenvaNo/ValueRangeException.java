package RenvaNo;

import java.sql.SQLException;

// A value outside the range the target type accepts (SQLSTATE 22003).
public class ValueRangeException extends SQLException {
    public ValueRangeException(String message) {
        super(message, "22003");
    }
}
