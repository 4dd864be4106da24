package RenvaNo;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Calendar;

// Binary-protocol (COM_STMT_EXECUTE result row) encoding of one non-null value by MySQL column type.
final class RowEncoder {
    public static void writeBinaryValue(int type, PacketOutput output, Charset charset, int col, ResultSetData data) throws Exception {
        Object value = data.getValue(col);
        if (value == null)
            return; // marked in the null bitmap
        switch (type) {
            case 1:
                output.writeByte((int) toLong(value));
                break;
            case 2:
            case 13:
                output.writeInt2((int) toLong(value));
                break;
            case 3:
            case 9:
                output.writeInt4((int) toLong(value));
                break;
            case 8:
                output.writeLong(toLong(value));
                break;
            case 4:
                output.writeInt4(Float.floatToIntBits(((Number) toNumber(value)).floatValue()));
                break;
            case 5:
                output.writeLong(Double.doubleToLongBits(((Number) toNumber(value)).doubleValue()));
                break;
            case 7:
            case 10:
            case 12:
                writeDateTime(output, value, type == 10);
                break;
            case 11:
                writeTime(output, value);
                break;
            default:
                if (value instanceof byte[]) {
                    byte[] bytes = (byte[]) value;
                    PacketWriter.writeLengthEncodedInteger(output, bytes.length);
                    output.writeBytes(bytes);
                } else {
                    PacketWriter.writeLengthEncodedString(output, data.getString(-1, col), charset);
                }
        }
    }

    private static Object toNumber(Object value) {
        if (value instanceof Number)
            return value;
        if (value instanceof Boolean)
            return ((Boolean) value) ? 1 : 0;
        return new BigDecimal(value.toString().trim());
    }

    private static long toLong(Object value) {
        return ((Number) toNumber(value)).longValue();
    }

    private static Calendar toCalendar(Object value) {
        Calendar c = Calendar.getInstance();
        if (value instanceof java.util.Date)
            c.setTime((java.util.Date) value);
        else if (value instanceof Calendar)
            c = (Calendar) value;
        else
            c.setTime(java.sql.Timestamp.valueOf(value.toString().length() == 10 ? value + " 00:00:00" : value.toString()));
        return c;
    }

    // length byte (4 date, 7 date+time, 11 with microseconds), year, month, day, hour, minute, second[, micros]
    private static void writeDateTime(PacketOutput output, Object value, boolean dateOnly) throws Exception {
        Calendar c = toCalendar(value);
        int micros = value instanceof java.sql.Timestamp ? ((java.sql.Timestamp) value).getNanos() / 1000 : c.get(Calendar.MILLISECOND) * 1000;
        int length = dateOnly ? 4 : micros != 0 ? 11 : 7;
        output.writeByte(length);
        output.writeInt2(c.get(Calendar.YEAR));
        output.writeByte(c.get(Calendar.MONTH) + 1);
        output.writeByte(c.get(Calendar.DAY_OF_MONTH));
        if (length > 4) {
            output.writeByte(c.get(Calendar.HOUR_OF_DAY));
            output.writeByte(c.get(Calendar.MINUTE));
            output.writeByte(c.get(Calendar.SECOND));
        }
        if (length > 7)
            output.writeInt4(micros);
    }

    // length 8: sign, days, hour, minute, second
    private static void writeTime(PacketOutput output, Object value) throws Exception {
        Calendar c = value instanceof String ? null : toCalendar(value);
        int h, m, s;
        if (c == null) {
            String[] parts = ((String) value).trim().split(":");
            h = Integer.parseInt(parts[0]);
            m = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            s = parts.length > 2 ? (int) Double.parseDouble(parts[2]) : 0;
        } else {
            h = c.get(Calendar.HOUR_OF_DAY);
            m = c.get(Calendar.MINUTE);
            s = c.get(Calendar.SECOND);
        }
        boolean negative = h < 0;
        h = Math.abs(h);
        output.writeByte(8);
        output.writeByte(negative ? 1 : 0);
        output.writeInt4(h / 24);
        output.writeByte(h % 24);
        output.writeByte(m);
        output.writeByte(s);
    }
}
