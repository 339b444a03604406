/*
 * Stand-in for IOUtil of the maker's utility library so.util, which cannot be had: the value
 * conversions and binary encoders that so.aref's formats are built on.
 */
package so.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import so.util.calendar.DateValue;

public final class IOUtil {

    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * The classes of getNumberType, by code.
     */
    private static final List<Class<?>> NUMBER_TYPES = Arrays.<Class<?>>asList(Byte.class, Short.class,
            Integer.class, Long.class, Float.class, Double.class, BigInteger.class, BigDecimal.class);

    private IOUtil() {
    }

    private static <T> T cast(Object value, Class<T> type) {
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getSimpleName());
    }

    public static byte convertToByte(Object value) {
        return cast(value, Number.class).byteValue();
    }

    public static short convertToShort(Object value) {
        return cast(value, Number.class).shortValue();
    }

    public static int convertToInt(Object value) {
        return cast(value, Number.class).intValue();
    }

    public static long convertToLong(Object value) {
        return cast(value, Number.class).longValue();
    }

    public static float convertToFloat(Object value) {
        return cast(value, Number.class).floatValue();
    }

    public static double convertToDouble(Object value) {
        return cast(value, Number.class).doubleValue();
    }

    public static BigInteger convertToBigInt(Object value) {
        Number n = cast(value, Number.class);
        if (n instanceof BigInteger) {
            return (BigInteger) n;
        }
        if (n instanceof BigDecimal) {
            return ((BigDecimal) n).toBigInteger();
        }
        return BigInteger.valueOf(n.longValue());
    }

    public static BigDecimal convertToBigDecimal(Object value) {
        Number n = cast(value, Number.class);
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof BigInteger) {
            return new BigDecimal((BigInteger) n);
        }
        if (n instanceof Double || n instanceof Float) {
            return BigDecimal.valueOf(n.doubleValue());
        }
        return BigDecimal.valueOf(n.longValue());
    }

    public static boolean convertToBoolean(Object value) {
        return cast(value, Boolean.class);
    }

    public static char convertToChar(Object value) {
        return cast(value, Character.class);
    }

    public static Date convertToDate(Object value) {
        return cast(value, Date.class);
    }

    public static byte[] convertToBytes(Object value) {
        return cast(value, byte[].class);
    }

    public static BitSet convertToBitSet(Object value) {
        return cast(value, BitSet.class);
    }

    public static String convertToString(Object value) {
        return String.valueOf(value);
    }

    public static void writeLen(DataOutput out, int len) throws IOException {
        if (len < 0) {
            throw new IllegalArgumentException("Negative length " + len);
        }
        out.writeInt(len);
    }

    public static int readLen(DataInput in) throws IOException {
        int len = in.readInt();
        if (len < 0) {
            throw new IOException("Negative length " + len);
        }
        return len;
    }

    public static void writeBytes(DataOutput out, byte[] bytes) throws IOException {
        writeLen(out, bytes.length);
        out.write(bytes);
    }

    public static byte[] readBytes(DataInput in) throws IOException {
        byte[] bytes = new byte[readLen(in)];
        in.readFully(bytes);
        return bytes;
    }

    public static void writeBigInt(DataOutput out, BigInteger value) throws IOException {
        writeBytes(out, value.toByteArray());
    }

    public static BigInteger readBigInt(DataInput in) throws IOException {
        return new BigInteger(readBytes(in));
    }

    public static void writeBigDecimal(DataOutput out, BigDecimal value) throws IOException {
        out.writeInt(value.scale());
        writeBigInt(out, value.unscaledValue());
    }

    public static BigDecimal readBigDecimal(DataInput in) throws IOException {
        int scale = in.readInt();
        return new BigDecimal(readBigInt(in), scale);
    }

    public static void writeString(DataOutput out, String value) throws IOException {
        writeBytes(out, value.getBytes(StandardCharsets.UTF_8));
    }

    public static String readString(DataInput in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    public static void writeBits(DataOutput out, BitSet bits) throws IOException {
        writeBytes(out, bits.toByteArray());
    }

    public static BitSet readBits(DataInput in) throws IOException {
        return BitSet.valueOf(readBytes(in));
    }

    /**
     * A date is written as its time, and null as Long.MIN_VALUE. That long alone is followed by
     * whether a date is there, so every date reads back apart from null while the others stay one
     * long, as the requests read their time stamps.
     */
    public static void writeDatetime(DataOutput out, Date date) throws IOException {
        long time = date != null ? date.getTime() : Long.MIN_VALUE;
        out.writeLong(time);
        if (time == Long.MIN_VALUE) {
            out.writeBoolean(date != null);
        }
    }

    public static Date readDatetime(DataInput in) throws IOException {
        long time = in.readLong();
        return time != Long.MIN_VALUE || in.readBoolean() ? new Date(time) : null;
    }

    /**
     * The day is counted in GMT, as DateValue and DateInterval's DATE type cut dates.
     */
    public static void writeDateValue(DataOutput out, Date date) throws IOException {
        out.writeLong(Math.floorDiv(date.getTime(), DAY));
    }

    public static DateValue readDateValue(DataInput in) throws IOException {
        return new DateValue(new Date(in.readLong() * DAY));
    }

    /**
     * The milliseconds since midnight in the default time zone, read back on 1 January 1970, the
     * day that DateInterval's TIME type puts its dates on.
     */
    public static void writeTime(DataOutput out, Date time) throws IOException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        out.writeInt(((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60
                + calendar.get(Calendar.SECOND)) * 1000 + calendar.get(Calendar.MILLISECOND));
    }

    public static Date readTime(DataInput in) throws IOException {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.MILLISECOND, in.readInt());
        return calendar.getTime();
    }

    public static int getNumberType(Number number) {
        int type = NUMBER_TYPES.indexOf(number.getClass());
        if (type < 0) {
            throw new IllegalArgumentException("Unsupported number class " + number.getClass());
        }
        return type;
    }

    public static int numberType(int options) {
        return options & 0x7;
    }

    public static void writeNumber(DataOutput out, int type, Number number) throws IOException {
        switch (type) {
            case 0:
                out.writeByte(number.byteValue());
                break;
            case 1:
                out.writeShort(number.shortValue());
                break;
            case 2:
                out.writeInt(number.intValue());
                break;
            case 3:
                out.writeLong(number.longValue());
                break;
            case 4:
                out.writeFloat(number.floatValue());
                break;
            case 5:
                out.writeDouble(number.doubleValue());
                break;
            case 6:
                writeBigInt(out, convertToBigInt(number));
                break;
            case 7:
                writeBigDecimal(out, convertToBigDecimal(number));
                break;
            default:
                throw new IllegalArgumentException("Unsupported number type " + type);
        }
    }

    public static Number readNumber(DataInput in, int type) throws IOException {
        switch (type) {
            case 0:
                return in.readByte();
            case 1:
                return in.readShort();
            case 2:
                return in.readInt();
            case 3:
                return in.readLong();
            case 4:
                return in.readFloat();
            case 5:
                return in.readDouble();
            case 6:
                return readBigInt(in);
            case 7:
                return readBigDecimal(in);
            default:
                throw new IllegalArgumentException("Unsupported number type " + type);
        }
    }
}
