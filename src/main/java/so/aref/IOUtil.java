/*
 * Encodes and decodes one column value by its TableDef type code. writeObject first coerces the
 * value through a so.util.IOUtil converter and then writes it in that type's binary form;
 * readObject reads the same form back. A value must be read with the same type code it was written
 * with, since the stream carries no type marker. Unknown codes raise IllegalArgumentException in
 * both directions.
 */
package so.aref;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

final public class IOUtil {
	private IOUtil(){
	}
	/**
	 * Any value the converter accepts can be written. For example, a value written under INT is
	 * stored as four bytes whatever its original class.
	 */
	public static void writeObject(DataOutput out, int type, Object value) throws IOException{
		switch(type){
			case TableDef.BYTE:
				out.writeByte(so.util.IOUtil.convertToByte(value));
				break;
			case TableDef.SHORT:
				out.writeShort(so.util.IOUtil.convertToShort(value));
				break;
			case TableDef.INT:
				out.writeInt(so.util.IOUtil.convertToInt(value));
				break;
			case TableDef.LONG:
				out.writeLong(so.util.IOUtil.convertToLong(value));
				break;
			case TableDef.FLOAT:
				out.writeFloat(so.util.IOUtil.convertToFloat(value));
				break;
			case TableDef.DOUBLE:
				out.writeDouble(so.util.IOUtil.convertToDouble(value));
				break;
			case TableDef.BIG_INT:
				so.util.IOUtil.writeBigInt(out, so.util.IOUtil.convertToBigInt(value));
				break;
			case TableDef.BIG_DEC:
				so.util.IOUtil.writeBigDecimal(out, so.util.IOUtil.convertToBigDecimal(value));
				break;
			case TableDef.BOOLEAN:
				out.writeBoolean(so.util.IOUtil.convertToBoolean(value));
				break;
			case TableDef.CHAR:
				out.writeChar(so.util.IOUtil.convertToChar(value));
				break;
			case TableDef.TIME:
				// TIME, DATE and DATETIME share the same date conversion but use different
				// encodings, so their byte forms are not interchangeable.
				so.util.IOUtil.writeTime(out, so.util.IOUtil.convertToDate(value));
				break;
			case TableDef.DATE:
				so.util.IOUtil.writeDateValue(out, so.util.IOUtil.convertToDate(value));
				break;
			case TableDef.DATETIME:
				so.util.IOUtil.writeDatetime(out, so.util.IOUtil.convertToDate(value));
				break;
			case TableDef.BYTES:
				so.util.IOUtil.writeBytes(out, so.util.IOUtil.convertToBytes(value));
				break;
			case TableDef.STRING:
				so.util.IOUtil.writeString(out, so.util.IOUtil.convertToString(value));
				break;
			case TableDef.BIT_SET:
				so.util.IOUtil.writeBits(out, so.util.IOUtil.convertToBitSet(value));
				break;
			default:
				throw new IllegalArgumentException("Unsupported type. "+type);
		}
	}
	/**
	 * Primitive types come back boxed (Byte, Short, Integer and so on), not as the class
	 * originally passed to writeObject.
	 */
	public static Object readObject(DataInput in, int type) throws IOException{
		Object rval;
		switch(type){
			case TableDef.BYTE:
				rval = in.readByte();
				break;
			case TableDef.SHORT:
				rval = in.readShort();
				break;
			case TableDef.INT:
				rval = in.readInt();
				break;
			case TableDef.LONG:
				rval = in.readLong();
				break;
			case TableDef.FLOAT:
				rval = in.readFloat();
				break;
			case TableDef.DOUBLE:
				rval = in.readDouble();
				break;
			case TableDef.BIG_INT:
				rval = so.util.IOUtil.readBigInt(in);
				break;
			case TableDef.BIG_DEC:
				rval = so.util.IOUtil.readBigDecimal(in);
				break;
			case TableDef.BOOLEAN:
				rval = in.readBoolean();
				break;
			case TableDef.CHAR:
				rval = in.readChar();
				break;
			case TableDef.TIME:
				rval = so.util.IOUtil.readTime(in);
				break;
			case TableDef.DATE:
				rval = so.util.IOUtil.readDateValue(in);
				break;
			case TableDef.DATETIME:
				rval = so.util.IOUtil.readDatetime(in);
				break;
			case TableDef.BYTES:
				rval = so.util.IOUtil.readBytes(in);
				break;
			case TableDef.STRING:
				rval = so.util.IOUtil.readString(in);
				break;
			case TableDef.BIT_SET:
				rval = so.util.IOUtil.readBits(in);
				break;
			default:
				throw new IllegalArgumentException("Unsupported type. "+type);
		}
		return rval;
	}

}
