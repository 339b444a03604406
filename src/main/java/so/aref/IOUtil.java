package so.aref;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Encodes one value by a type code from 0 to 15. The code is not written to the stream, so the
 * reader must pass the same code the writer used.
 */
final public class IOUtil {
	private IOUtil(){
	}
	/**
	 * The value is first converted to the coded type. An unknown code throws
	 * IllegalArgumentException before anything is written.
	 */
	public static void writeObject(DataOutput out, int type, Object value) throws IOException{
		switch(type){
			case 0://byte
				out.writeByte(so.util.IOUtil.convertToByte(value));
				break;
			case 1://short
				out.writeShort(so.util.IOUtil.convertToShort(value));
				break;
			case 2://int
				out.writeInt(so.util.IOUtil.convertToInt(value));
				break;
			case 3://long
				out.writeLong(so.util.IOUtil.convertToLong(value));
				break;
			case 4://float
				out.writeFloat(so.util.IOUtil.convertToFloat(value));
				break;
			case 5://double
				out.writeDouble(so.util.IOUtil.convertToDouble(value));
				break;
			case 6://BigInteger
				so.util.IOUtil.writeBigInt(out, so.util.IOUtil.convertToBigInt(value));
				break;
			case 7://BigDecimal
				so.util.IOUtil.writeBigDecimal(out, so.util.IOUtil.convertToBigDecimal(value));
				break;
			case 8://boolean
				out.writeBoolean(so.util.IOUtil.convertToBoolean(value));
				break;
			case 9://char
				out.writeChar(so.util.IOUtil.convertToChar(value));
				break;
			// Codes 10 to 12 use the same encoders as DateInterval's TIME, DATE and DATETIME.
			case 10://time
				so.util.IOUtil.writeTime(out, so.util.IOUtil.convertToDate(value));
				break;
			case 11://date
				so.util.IOUtil.writeDateValue(out, so.util.IOUtil.convertToDate(value));
				break;
			case 12://datetime
				so.util.IOUtil.writeDatetime(out, so.util.IOUtil.convertToDate(value));
				break;
			case 13://bytes
				so.util.IOUtil.writeBytes(out, so.util.IOUtil.convertToBytes(value));
				break;
			case 14://string
				so.util.IOUtil.writeString(out, so.util.IOUtil.convertToString(value));
				break;
			case 15://bits
				so.util.IOUtil.writeBits(out, so.util.IOUtil.convertToBitSet(value));
				break;
			default:
				throw new IllegalArgumentException("Unsupported type. "+type);
		}
	}
	/**
	 * Primitive codes return boxed values, so code 2 yields an Integer. An unknown code throws
	 * before anything is read.
	 */
	public static Object readObject(DataInput in, int type) throws IOException{
		Object rval;
		switch(type){
			case 0://byte
				rval = in.readByte();
				break;
			case 1://short
				rval = in.readShort();
				break;
			case 2://int
				rval = in.readInt();
				break;
			case 3://long
				rval = in.readLong();
				break;
			case 4://float
				rval = in.readFloat();
				break;
			case 5://double
				rval = in.readDouble();
				break;
			case 6://BigInteger
				rval = so.util.IOUtil.readBigInt(in);
				break;
			case 7://BigDecimal
				rval = so.util.IOUtil.readBigDecimal(in);
				break;
			case 8://boolean
				rval = in.readBoolean();
				break;
			case 9://char
				rval = in.readChar();
				break;
			case 10://time
				rval = so.util.IOUtil.readTime(in);
				break;
			case 11://date
				rval = so.util.IOUtil.readDateValue(in);
				break;
			case 12://datetime
				rval = so.util.IOUtil.readDatetime(in);
				break;
			case 13://bytes
				rval = so.util.IOUtil.readBytes(in);
				break;
			case 14://string
				rval = so.util.IOUtil.readString(in);
				break;
			case 15://bits
				rval = so.util.IOUtil.readBits(in);
				break;
			default:
				throw new IllegalArgumentException("Unsupported type. "+type);
		}
		return rval;
	}

}
