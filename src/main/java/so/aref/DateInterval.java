/*
 * Models a time interval typed as DATE, TIME or DATETIME, with a required start and an optional
 * end, where a null end means open-ended. The constructor and the setters normalise each date
 * through convertDate. writeObjectImpl packs the type and a no-end flag into one leading byte, and
 * readObjectImpl unpacks it; both the DataOutput/DataInput methods and Java serialization go
 * through them. compareTo and equals order a plain interval argument by its start, but unwrap a
 * DateDI argument to its date and test whether the interval holds it. The getTemp methods hand out
 * one reused probe per thread for such lookups.
 */
package so.aref;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

import so.util.calendar.DateValue;
import so.util.calendar.UnmutableDate;

@SuppressWarnings("EqualsAndHashcode")
public class DateInterval implements Comparable<DateInterval>, Serializable{
	private static final long serialVersionUID = 2427262200386046192L;
	private static DateFormat createDateFormat(String pattern){
		SimpleDateFormat rval = new SimpleDateFormat(pattern, Locale.US);
		rval.setTimeZone(TimeZone.getTimeZone("GMT-0"));
		return rval;
	}
	/**
	 * Indexed by Type code minus one. DATE uses index 0 (day precision, GMT) and TIME uses index 1
	 * (default time zone). DATETIME maps to index 2, which is past the end of the array, so its
	 * dates are kept exactly as given.
	 */
	private static final DateFormat[] DATE_FORMATS = new DateFormat[]{
		createDateFormat("dd.MM.yyyy"),//DATE
		new SimpleDateFormat("HH:mm:ss SSS", Locale.US),
	};
	public static enum Type{DATE(1), TIME(2), DATETIME(3);
		private final int type;
		@SuppressWarnings("LeakingThisInConstructor")
		Type(int type){
			this.type = type;
		}
		int getType(){
			return type;
		}
	};
	/**
	 * Maps the low two bits of the stored option byte to a Type. Code 0 yields null, which
	 * readObjectImpl reports as failure.
	 */
	private static final Type[] TYPES = new Type[]{null, Type.DATE, Type.TIME, Type.DATETIME};
	/**
	 * When this bit is set, the interval has no end and no end date follows in the stream.
	 */
	private static final int END = 0x04;//бит для определения, есть ли end
	/**
	 * These fields are transient because Java serialization goes through the private
	 * writeObject/readObject below, using the compact byte form.
	 */
	private transient Type type;
	private transient UnmutableDate start;
	private transient UnmutableDate end;
	private DateInterval(){
	}
	public DateInterval(Type aType, Date validFrom, Date validTo){
		if(validFrom == null)
			throw new IllegalArgumentException("DateInterval: the start date MUST NOT BE null");
		if(aType==null)
			throw new IllegalArgumentException("DateInterval: incorrect type. null");
		if(validTo != null && validFrom.after(validTo))
			throw new IllegalArgumentException("Illegal argument of Interval contructor. The start date must be before or equal to end date. Start="+validFrom+"  End="+validTo);
		type = aType;
		setStart(validFrom);
		setEnd(validTo);
	}
	/**
	 * Formats the date and parses the text back, which drops every field the pattern lacks. For
	 * DATE, a value at 10:30 GMT becomes 00:00 GMT of the same day. TIME keeps only the time of
	 * day on the epoch date. java.sql.Date and DateValue inputs skip this for DATE, and null stays
	 * null.
	 */
	private Date convertDate(Type aType, Date date){
		Date rval = date;
		int index = aType.getType() - 1;
		if(rval != null && index < DATE_FORMATS.length
					&&
				!( aType == Type.DATE &&
									(
					(date instanceof java.sql.Date)||
					(date instanceof DateValue))
				)
		){
			DateFormat format = DATE_FORMATS[index];
			// The formats are shared static SimpleDateFormat instances, which are not thread-safe,
			// so each use locks the format.
			synchronized(format){
				String str = format.format(date);
				try{
					rval = format.parse(str);
				}catch(ParseException ex){
					Logger.getLogger(DateInterval.class.getName()).throwing(DateInterval.class.getName(), "convertDate", ex);
				}
			}
		}
		return rval;
	}
	private void setStart(Date validFrom){
		start = new UnmutableDate(convertDate(type, validFrom));
	}
	private void setEnd(Date validTo){
		end = validTo!=null ? new UnmutableDate(convertDate(type, validTo)): null;
	}


	private static Date read(DataInput in, Type aType) throws IOException{
		Date rval;
		switch(aType){
			case DATETIME:
				rval = so.util.IOUtil.readDatetime(in);
				break;
			case DATE:
				rval = so.util.IOUtil.readDateValue(in);
				break;
			case TIME:
				rval = so.util.IOUtil.readTime(in);
				break;
			default:
				throw new IllegalArgumentException("Wrong type parameter. "+aType);
		}
		return rval;
	}

	public static DateInterval getInstance(DataInput in) throws IOException{
		DateInterval rval = new DateInterval();
		return rval.readObjectImpl(in)?rval:null;
	}

	private boolean readObjectImpl(DataInput in) throws IOException{
		int options = in.readByte();
		// Example: byte 0x05 gives type DATE (0x05 & 3 = 1) with the END bit set, so only a start
		// date is read.
		type = TYPES[options & Type.DATETIME.getType()];
		if(type==null)
			return false;
		setStart( read(in, type) );
		if( (options & END)==0 ){
			setEnd( read(in, type) );
		}
		return true;
	}

	private static void write(DataOutput out, Type aType, Date date) throws IOException{
		switch(aType){
			case DATETIME:
				so.util.IOUtil.writeDatetime(out, date);
				break;
			case DATE:
				so.util.IOUtil.writeDateValue(out, date);
				break;
			case TIME:
				so.util.IOUtil.writeTime(out, date);
				break;
			default:
				throw new IllegalArgumentException("Wrong type parameter. "+aType);
		}
	}

	public void writeObject(DataOutput out) throws IOException{
		writeObjectImpl(out);
	}
	private void writeObjectImpl(DataOutput out) throws IOException{
		int options = type.getType();
		// Example: a DATETIME interval with no end writes 3 | 4 = 7 and then only its start.
		options |= end==null?END:0;
		out.writeByte(options);
		write(out, type, start);
		if(end != null){
			write(out, type, end);
		}
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	public Type getType(){
		return type;
	}

	//содержит ли интервал subinterval
	public boolean isSubinterval(DateInterval sub){
		// An open-ended interval contains any interval starting at or after its start, whether or
		// not that interval has an end.
		if(end == null)
			return !sub.start.before(start);
		if(sub.end != null)
			return !sub.start.before(start) && !sub.end.after(end);
		// A bounded interval can never contain an open-ended one.
		return false;
	}

//исключительно interweaving. Содержание не включается
	//интервалы переплетаются
	public boolean isInterweaving(DateInterval other){
		// The comparisons are strict, so shared endpoints and full containment do not count as
		// interweaving. Two open-ended intervals never interweave.
		if(end == null){
			if(other.end == null)
				return false;
			return start.after(other.start) && start.before(other.end);
		}
		if(other.end == null){
			return other.start.after(start) && other.start.before(end);
		}
		return start.after(other.start) && start.before(other.end) && end.after(other.end) ||
			other.start.after(start) && other.start.before(end) && other.end.after(end);
	}


	public DateInterval[] devide(Date time){
		// compareTo against the probe returns 0 only when start <= time < end; otherwise the
		// interval is returned whole. Example: for [10,20), time 20 gives -1, so there is no
		// split.
		if(compareTo(getTempFrom(time)) != 0){
			return new DateInterval[]{this};
		}
		// When time equals start, the first half is [start,start], which the constructor accepts.
		return new DateInterval[]{
			new DateInterval(type, start, time),
			new DateInterval(type, time, end),
		};
	}

	@Override
	public boolean equals(Object obj){
		// DateDI probes compare as the date they wrap.
		if(obj instanceof DateDI)
			obj = ((DateDI)obj).getDate();
		if(obj instanceof DateInterval){
			DateInterval other = (DateInterval)obj;
			if(end != null && other.end != null)
				return start.equals(other.start) && end.equals(other.end);
			// At least one end is null here, so this reference check is true only when exactly one
			// interval is open-ended. Two open-ended intervals fall through to the start
			// comparison.
			if(end!=other.end)
				return false;
			return start.equals(other.start);
		}
		if(obj instanceof Date){
			Date other = (Date)obj;
			// A date belongs to the interval when start <= date < end, with no upper limit when
			// end is null.
			return !start.after(other) && (end==null||end.after(other));
		}
		return false;
	}

	@Override public int hashCode(){
		int hash = 3;
		hash = 37 * hash + (this.start != null ? this.start.hashCode() : 0);
		hash = 37 * hash + (this.end != null ? this.end.hashCode() : 0);
		return hash;
	}

	public int compareTo(DateInterval di) {
		Object obj = di;
		if(obj instanceof DateDI)
			obj = ((DateDI)obj).getDate();
		if(obj instanceof DateInterval){
			DateInterval other = (DateInterval)obj;
			if(start.before(other.start))
				return -1;
			else if(start.after(other.start))
				return 1;
			else
				return 0;
		}
		if(obj instanceof Date){
			Date time = (Date)obj;
			// For a date: returns -1 when the interval ends at or before it, 1 when the interval
			// starts after it, and 0 when the date lies inside.
			if(end != null && !end.after(time))
				return -1;
			else if(time.before(start))
				return 1;
			else
				return 0;
		}
		return -1;
	}
	@Override public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("IV[").append(start).append(',');
		if(end!=null)
			sb.append(end);
		sb.append(']');
		return sb.toString();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		writeObjectImpl(out);
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// A type code of 0 in the stream cannot be represented, so Java deserialization fails
		// here. getInstance returns null in the same case.
		if(!readObjectImpl(in))
			throw new IOException("Wrong type of date interval.");
	}

	public static DateInterval dateToDateInterval(Date date, boolean from){
		return from?dateToDateIntervalFrom(date):dateToDateIntervalTo(date);
	}
	public static DateInterval dateToDateIntervalFrom(){
		return dateToDateIntervalFrom(new Date());
	}
	public static DateInterval dateToDateIntervalFrom(Date date){
		return new BDateInterval(date);
	}
	public static DateInterval dateToDateIntervalTo(Date date){
		return new EDateInterval(date);
	}
	/**
	 * Each thread keeps one probe of each kind, and every getTemp call on that thread mutates and
	 * returns the same object.
	 */
	private static final ThreadLocal<DateInterval> TEMP_FROM = new ThreadLocal<DateInterval>();
	private static final ThreadLocal<DateInterval> TEMP_TO = new ThreadLocal<DateInterval>();

	public static DateInterval getTemp(Date date, boolean from){
		return from?getTempFrom(date):getTempTo(date);
	}
	public static DateInterval getTempFrom(){
		return getTempFrom(new Date());
	}
	/**
	 * The returned probe stays valid only until the next getTempFrom call on the same thread.
	 * Callers must not store it, for example as a map key.
	 */
	public static DateInterval getTempFrom(Date date){
		DateInterval di = TEMP_FROM.get();
		if(di == null){
			di = new BDateInterval(date);
			TEMP_FROM.set(di);
		}else{
			di.setStart(date);
		}
		return di;
	}
	public static DateInterval getTempTo(Date date){
		DateInterval di = TEMP_TO.get();
		if(di == null){
			di = new EDateInterval(date);
			TEMP_TO.set(di);
		}else{
			di.setEnd(date);
		}
		return di;
	}
	public static boolean isTemp(DateInterval di){
		return di instanceof DateDI;
	}

	public static Date getTempDate(DateInterval di){
		if(di instanceof DateDI)
			return ((DateDI)di).getDate();
		return null;
	}

	protected static interface DateDI{
		Date getDate();
	}
	protected static class BDateInterval extends DateInterval implements DateDI{
		private static final long serialVersionUID = -6552527070430496221L;
		BDateInterval(Date validFrom){
			super(Type.DATETIME, validFrom, null);
		}
		public Date getDate() {
			return getStart();
		}
	}
	protected static class EDateInterval extends DateInterval implements DateDI{
		private static final long serialVersionUID = -8158551200622054394L;
		EDateInterval(Date validTo){
			// A start of Long.MIN_VALUE makes the probe cover every date up to validTo.
			super(Type.DATETIME, new Date(Long.MIN_VALUE), validTo);
		}
		public Date getDate() {
			return getEnd();
		}
	}
}
