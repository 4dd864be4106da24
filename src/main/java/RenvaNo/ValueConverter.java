/*
 * Contract for turning loosely typed values into strings, numbers, bytes, booleans, decimals and
 * dates. Each typed getter takes a default value, and the generic methods convert by integer type
 * codes.
 */
package RenvaNo;

import java.math.BigDecimal;
import java.nio.charset.Charset;

public interface ValueConverter {
    String getString(Object value, String formatRef) throws Exception;

    long getLong(Object value, long defaultRefence) throws Exception;

    int getInt(Object value, int defaultRefence) throws Exception;

    byte[] getBytes(Object value, Charset charset, byte[] defaultRefence) throws Exception;

    boolean getBoolean(Object value, boolean defaultRefence) throws Exception;

    double getDouble(Object value, double defaultRefence) throws Exception;

    BigDecimal getDecimal(Object value, BigDecimal defaultRefence) throws Exception;

    DateUtils getTypedValue(Object value, DateUtils defaultRefence) throws Exception;

    Object convertValue(Object value, int valueType, int targetType, Object defaultRefence) throws Exception;

    Object convert(Object value, int targetType, int targetLength) throws Exception;

    // the value as text (ConcatenatedValue)
    default String toText(Object value) {
        try {
            // Passes a null format, and rethrows any checked failure through ErrorFactory.wrap.
            // Because toText declares no throws clause, whatever wrap returns must be unchecked.
            return getString(value, null);
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
    }
}
