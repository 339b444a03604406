/*
 * Compares numbers of mixed classes by widening both to a common form. Nulls come first. Two
 * values of the same Comparable class use their natural order. Otherwise, integral pairs compare
 * as long, and double/float pairs compare with a tolerance of 1e-7. Any pair involving a floating
 * or BigDecimal value goes through BigDecimal, and the remaining pairs involving BigInteger go
 * through BigInteger. Example: Integer 3 vs Double 3.5 becomes BigDecimal 3 vs 3.5, giving -1.
 */
package so.aref;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Comparator;

public class IdComparator implements Comparator<Number>, Serializable {
	public static final Comparator<Number> COMP = new IdComparator();
	private static final long serialVersionUID = 164772869556439607L;

	protected IdComparator() {
	}
	
	private boolean isMaxLong(Number n) {
		return (n instanceof Long) || (n instanceof Integer) || (n instanceof Short) || (n instanceof Byte);
	}
	
	private boolean isMaxDouble(Number n) {
		return (n instanceof Double) || (n instanceof Float);
	}
	
	private BigInteger convertToBI(Number n) {
		if (n instanceof BigInteger) 
			return (BigInteger) n;
		return BigInteger.valueOf(n.longValue());
	}
	
	private BigDecimal convertToBD(Number n) {
		if (n instanceof BigDecimal) 
			return (BigDecimal) n;
		if (n instanceof BigInteger) 
			return new BigDecimal((BigInteger) n);
		if (isMaxLong(n)) 
			return BigDecimal.valueOf(n.longValue());
		// new BigDecimal(double) keeps the exact binary value, so 0.1 compares as slightly above
		// one tenth.
		return new BigDecimal(n.doubleValue());
	}
	
	private int compareLong(Number n1, Number n2) {
		long l1 = n1.longValue();
		long l2 = n2.longValue();
		return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
	}
	
	private int compareDouble(Number n1, Number n2) {	
		double d1 = n1.doubleValue();
		double d2 = n2.doubleValue();
		// Values closer than EPSILON count as equal. This only applies to mixed Float/Double
		// pairs, since a same-class pair returns earlier.
		final double EPSILON = 0.0000001d;
		return (Math.abs(d1-d2) < EPSILON)  ? 0 : (d1 < d2 ? -1 : 1);	
	}
	
	private int compareBigInteger(Number n1, Number n2) {
		BigInteger bi1 = convertToBI(n1);
		BigInteger bi2 = convertToBI(n2);
		return bi1.compareTo(bi2);
	}
	
	private int compareBigDecimal(Number n1, Number n2) {
		BigDecimal bd1 = convertToBD(n1);
		BigDecimal bd2 = convertToBD(n2);
		return bd1.compareTo(bd2);
	}
	
	public int compare(Number n1, Number n2) {
		if ((n1 == null) || (n2 == null))
			return (n1 == n2 ? 0 : (n1 == null ? -1 : 1));
		if (((n1.getClass()).equals(n2.getClass())) && (n1 instanceof Comparable<?>)) 
			return ((Comparable) n1).compareTo(n2);
		if (isMaxLong(n1)) {
			if (isMaxLong(n2)) 
				return compareLong(n1, n2);
			if ((isMaxDouble(n2)) || (n2 instanceof BigDecimal)) 
				return compareBigDecimal(n1, n2);		
			return compareBigInteger(n1, n2);
		} 
		if (n1 instanceof BigInteger) {
			if ((isMaxDouble(n2)) || (n2 instanceof BigDecimal)) 
				return compareBigDecimal(n1, n2);
			return compareBigInteger(n1, n2);
		} 
		if (isMaxDouble(n1)) {
			if (isMaxDouble(n2)) 
				return compareDouble(n1, n2);
			return compareBigDecimal(n1, n2);
		} 
		if (n1 instanceof BigDecimal) 
			return compareBigDecimal(n1, n2);
		// Reached only when n1 is a Number class outside the ones handled above.
		throw new IllegalArgumentException
        		("This comparator support only Number."+
        		 n1.getClass()+" "+n2.getClass());  
	}
}
