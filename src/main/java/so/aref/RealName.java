/*
 * Pairs a name with a type bit mask; isHistorize tests the HT_TYPE bit, and equality needs both
 * the same type and an equal (or both null) name.
 */
package so.aref;

public class RealName{
	public static final int REF_TYPE = 0x1;
	public static final int HT_TYPE = 0x2;
	private final String name;
	private final int type;
	public RealName(String name, int type){
		this.name = name;
		this.type = type;
	}
	public String getName(){
		return name;
	}
	public int getType(){
		return type;
	}
	/**
	 * Example: type 0x3 (REF_TYPE | HT_TYPE) is historized, while 0x1 is not.
	 */
	public boolean isHistorize(){
		return (type & HT_TYPE) != 0;
	}

	@Override
	public boolean equals(Object obj){
		if(obj==null || getClass() != obj.getClass()){
			return false;
		}
		final RealName other = (RealName)obj;
		if(type != other.type ||
			(name == null)&&(other.name != null)){
			return false;
		}
		return name == null || name.equals(other.name);
	}

	@Override
	public int hashCode(){
		int hash = 5;
		hash = 29 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 29 * hash + this.type;
		return hash;
	}
}
