/*
 * Orders intervals by delegating to DateInterval.compareTo, negating the result when only the
 * first argument is a temp probe; two probes compare by their wrapped dates.
 */
package so.aref;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class DateIntervalComparator implements Comparator<DateInterval>, Serializable{
	public static final DateIntervalComparator COMP = new DateIntervalComparator();
	private static final long serialVersionUID = 9173579970489542062L;
	protected DateIntervalComparator(){
	}
	/**
	 * Null dates sort after non-null ones, and two nulls are equal.
	 */
	private int compareDate(Date d1, Date d2){
		return d1!=null&&d2!=null	?d1.compareTo(d2)
						:d1!=null?-1:d2==null?0:1;
	}
	public int compare(DateInterval di1, DateInterval di2) {
		if(!DateInterval.isTemp(di1)){
			return di1.compareTo(di2);
		}
		if(!DateInterval.isTemp(di2)){
			return -1*di2.compareTo(di1);
		}
		Date d1 = DateInterval.getTempDate(di1);
		Date d2 = DateInterval.getTempDate(di2);
		return compareDate(d1, d2);
	}
}
