/*
 * Keeps values keyed by DateInterval in a TreeMap ordered by DateIntervalComparator.COMP, refuses
 * null values, and keeps its own modification counter. put, remove, clear and putAll move that
 * counter, and so do removals made through the keySet, values and entrySet views, which wrap
 * TreeMap's own views and iterators. The range methods return SubDIMap instances over a TreeMap
 * view or over the map itself. Their bounds are DateInterval keys for the SortedMap methods and
 * Date points for the DIMap methods. Their size cache and their bounded iterator read the shared
 * counter to notice changes.
 */
package so.aref;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A Tree implementation of DIMap.
 * Subset are implemented as proxy maps.
 * 
 * All headset/tailset method and firstKey/lasKey methods 
 * critically depens on Comparator which return zero in case
 * of some intersection.
 */


@SuppressWarnings("serial")
public class DITreeMap<V> extends TreeMap<DateInterval, V> implements DIMap<V>
{
    private static final long serialVersionUID = 4038922110320397405L;

    /**
     * Counter of structural changes, kept apart from TreeMap's own; SubDIMap's size cache and
     * SubMapEntryIterator compare against it, and it starts at 0 again in a clone or a
     * deserialized map.
     */
    @SuppressWarnings(value = "all")
    private transient int modCount = 0;
    
    /**
     * Views cached on first use; each is bound to the instance that built it, which is why clone
     * clears them.
     */
    @SuppressWarnings(value = "all")
    transient volatile Collection<V> values = null;
    
    @SuppressWarnings(value = "all")
    private transient volatile Set<Map.Entry<DateInterval, V>> entrySet =
	null;

    @SuppressWarnings(value = "all")
    private transient volatile Set<DateInterval> keySet = null;
 
    /**
     * The comparator is set before copying, so the entries of m are ordered by COMP, not by m's
     * own ordering, and keys that COMP calls equal end up as one entry holding the value met last
     * in m's iteration.
     */
    public DITreeMap(Map<DateInterval, ? extends V> m) 
    {
	super(DateIntervalComparator.COMP);
	putAll(m);
    }

    public DITreeMap () 
    {
	super(DateIntervalComparator.COMP);
    }    
    
    @Override
    public void putAll(Map<? extends DateInterval, ? extends V> map) 
    {
	int mapSize = map.size();

	// An empty TreeMap filled from a SortedMap with the same comparator is built in one bulk pass
	// without calling put, so the counter is moved once here; in the other cases TreeMap's putAll
	// calls the overridden put, which counts each new key. Example: copying five entries from
	// another DITreeMap into an empty one adds 1 to modCount, while copying them from a HashMap
	// adds 5.
	if (size() == 0 && mapSize != 0 && map instanceof SortedMap)
	{
	    Comparator<?> c = ((SortedMap<?, ?>) map).comparator();

	    if (c == comparator() || (c != null && c.equals(comparator())))
	    {
		++modCount;
	    }
	}
	super.putAll(map);
    }

    /**
     * null value are not allowed.
     */

    @Override
    public V put(DateInterval key, V value)
    {
	// Without this check a stored null would break the counting below: a later put on that key
	// would return null and be counted as a new key.
	if (value == null)
	{
	    throw new IllegalArgumentException(
		    "The DITreeMap does not support adding of null value.");
	}

	V rval = super.put(key, value);

	// A null result means the key was new, which is a structural change; replacing the value under
	// an existing key leaves the key set, and so the counter, unchanged.
	if (rval == null)
	{
	    ++modCount;
	}

	return rval;
    }

    @Override
    public V remove(Object key)
    {
	// The cast makes a non-null key of another type fail with ClassCastException; a non-null
	// result means an entry was really deleted.
	V rval = super.remove((DateInterval) key);

	if (rval != null)
	{
	    ++modCount;
	}

	return rval;
    }

    @Override
    public void clear()
    {
	// The counter moves even when the map was already empty.
	++modCount;
	super.clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone()
    {
	// super.clone gives a shallow copy whose cached view fields still point at views bound to this
	// map; clearing them makes the copy build its own on first use.
	DITreeMap<V> clone = (DITreeMap<V>) super.clone();
	clone.modCount = 0;
	clone.entrySet = null;
	clone.keySet = null;
	clone.values = null;
	return clone;
    }

    @Override
    public Collection<V> values()
    {
	if (values == null)
	{
	    // Iterators are wrapped by proxyIterator so removals through them are counted; remove
	    // counts a deletion only when TreeMap's collection reports one, and clear goes through
	    // DITreeMap.clear.
	    final Collection<V> original = super.values();
	    values = new AbstractCollection<V>()
	    {
		@Override
		public Iterator<V> iterator()
		{
		    return proxyIterator(original.iterator());
		}

		@Override
		public int size()
		{
		    return original.size();
		}

		@Override
		public boolean contains(Object o)
		{
		    return original.contains(o);
		}

		@Override
		public boolean remove(Object o)
		{
		    if (original.remove(o))
		    {
			++modCount;
			return true;
		    }
		    
		    return false;
		}

		@Override
		public void clear()
		{
		    DITreeMap.this.clear();
		}
	    };
	}

	return values;
    }

    @Override
    public Set<Map.Entry<DateInterval, V>> entrySet()
    {
	if (entrySet == null)
	{
	    // size and clear go through the map itself; contains and remove use TreeMap's entry set,
	    // and a successful remove moves the counter.
	    final Set<Map.Entry<DateInterval, V>> original = super.entrySet();
	    entrySet = new AbstractSet<Map.Entry<DateInterval, V>>()
	    {
		@Override
		public Iterator<Map.Entry<DateInterval, V>> iterator()
		{
		    return proxyIterator(original.iterator());
		}

		@Override
		public boolean contains(Object o)
		{
		    return original.contains(o);
		}

		@Override
		public boolean remove(Object o)
		{
		    if (original.remove(o))
		    {
			++modCount;
			return true;
		    }
		    
		    return false;
		}

		@Override
		public int size()
		{
		    return DITreeMap.this.size();
		}

		@Override
		public void clear()
		{
		    DITreeMap.this.clear();
		}
	    };
	}

	return entrySet;
    }

    @Override
    public Set<DateInterval> keySet()
    {
	if (keySet == null)
	{
	    // contains goes through containsKey, so membership is decided by COMP, not equals; remove
	    // goes through DITreeMap.remove, which counts the deletion.
	    final Set<DateInterval> original = super.keySet();
	    keySet = new AbstractSet<DateInterval>()
	    {
		@Override
		public Iterator<DateInterval> iterator()
		{
		    return proxyIterator(original.iterator());
		}

		@Override
		public boolean contains(Object o)
		{
		    return containsKey(o);
		}

		@Override
		public boolean remove(Object o)
		{
		    return DITreeMap.this.remove(o) != null;
		}

		@Override
		public int size()
		{
		    return DITreeMap.this.size();
		}

		@Override
		public void clear()
		{
		    DITreeMap.this.clear();
		}
	    };
	}

	return keySet;
    }
    
    @Override
    public SortedMap<DateInterval, V> subMap(
	    DateInterval fromKey, DateInterval toKey)
    {
	// TreeMap's view enforces fromKey inclusive and toKey exclusive by COMP; the wrapper, built
	// with includeToEnd false, applies the same range in inRange.
	SortedMap<DateInterval, V> anOrginal = super.subMap(fromKey, toKey);

	return new SubDIMap<>(
		anOrginal, fromKey, toKey, false);
    }

    @Override
    public SortedMap<DateInterval, V> headMap(DateInterval toKey) 
    {
	SortedMap<DateInterval, V> anOriginal = 
		super.headMap(toKey);
	
	// The view is open at the start; toKey stays an exclusive end.
	return new SubDIMap<>(anOriginal, toKey, true, false);
    }
    
    @Override
    public SortedMap<DateInterval, V> tailMap(DateInterval fromKey)
    {
	SortedMap<DateInterval, V> anOriginal = 
		super.tailMap(fromKey);
	
	// The view is open at the end; TreeMap's tail view already starts at fromKey.
	return new SubDIMap<>(anOriginal, fromKey, false, false);
    }
    
    @Override
    public DIMap<V> tailDIMap(Date from) 
    {
	// A null date means no bound, so the map itself is returned; the tail is cut at the interval
	// dateToDateIntervalFrom builds, while the Date itself stays the view's lower bound for
	// inRange2.
	if (from == null) {return this;}
	
	SortedMap<DateInterval, V> anOriginal = 
		super.tailMap(DateInterval.dateToDateIntervalFrom(from));
	
	return new SubDIMap<>(anOriginal, from, false, true);
    }

    @Override
    public DIMap<V> headDIMap(Date to)
    {
	// The view sits over the whole map with the Date as inclusive upper bound; its iterator ends
	// at the first key that inRange2 places past the date.
	if (to == null) {return this;}
	return new SubDIMap<>(this, to, true, true);    }

    @Override
    public DIMap<V> subDIMap(Date from, Date to) 
    { 
	// The map itself comes back only when both dates are null. TreeMap cuts the lower side through
	// tailMap. The view enforces the upper side with inRange2 and SubMapEntryIterator. The
	// constructor throws when compare puts from after to.
	if (from == null && to == null) {return this;}
	
	SortedMap<DateInterval, V> original = 
		super.tailMap(DateInterval.dateToDateIntervalFrom(from));

        return new SubDIMap<>(original, from, to, true);
    }

    /**
     * Compares two bounds of one type with COMP: two DateIntervals as they are, two Dates after
     * turning the first into an interval with getTempFrom and the second with getTempTo, so the
     * call reads as a from-bound against a to-bound; a null first argument is handled by swapping
     * and negating, other types throw IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    private <T> int compare(T obj1, T obj2)
    {
	if (obj1 == null && obj2 == null)
	    return 0;
	
	if (obj1 == null) return -compare(obj2, null);
	
	DateInterval di1 = null, di2 = null;
        if (obj1 instanceof DateInterval)
        {
            di1 = (DateInterval)obj1;
            di2 = (DateInterval)obj2;
        }
        else if (obj1 instanceof Date)
        {
            di1 = DateInterval.getTempFrom((Date)obj1);
            di2 = DateInterval.getTempTo((Date)obj2);
            
        }
        else
        {
            throw new IllegalArgumentException("Unsupported type " + obj1);
        }

	return comparator().compare(di1, di2);
    }

    /**
     * Subset version of DITreeMap.
     */
    @SuppressWarnings("serial")
    private class SubDIMap<T> 
    		extends AbstractMap<DateInterval, V> 
    		implements DIMap<V>, Serializable
    {
        private static final String S_FROMKEY_OUT_OF_RANGE = 
        	    "fromKey out of range";
        
        private static final String S_TOKEY_OUT_OF_RANGE = 
        	    "toKey out of range";

        private static final long serialVersionUID = 2423324184476045857L;
    	
        @SuppressWarnings(value = "unchecked")
	private final SortedMap<DateInterval, V> original;
    	
        /**
         * fromStart and toEnd mark an open side, whose key no range check then consults; T is the
         * type of the bound values, Date or DateInterval, and convertToDI turns either into a
         * DateInterval for comparing.
         */
        private boolean fromStart = false, toEnd = false;
        
        private T fromKey, toKey;
        
        /**
         * True for the Date-based views and the tailMap views of them: range checks use inRange2,
         * which keeps a key equal under COMP to toKey. When the end is bounded, iteration uses
         * SubMapEntryIterator. False for the other SortedMap views, whose toKey is exclusive.
         */
        private final boolean includeToEnd;

        /**
         * Both sides bounded, with two DateIntervals from subMap or two Dates from subDIMap; a
         * fromKey after toKey is refused.
         */
        SubDIMap(SortedMap<DateInterval, V> anOriginal,
                T fromKey, T toKey, boolean includeToEnd)
        {
            if (compare(fromKey, toKey) > 0)
            	throw new IllegalArgumentException(
        	    "fromKey > toKey " + fromKey + " " + toKey);

            original = anOriginal;
            this.fromKey = fromKey;
            this.toKey = toKey;
            this.includeToEnd = includeToEnd;
        }
        
        /**
         * One side bounded: with headMap true the view is open at the start and key is its upper
         * bound, otherwise it is open at the end and key is its lower bound.
         */
        SubDIMap(SortedMap<DateInterval, V> anOriginal,
        	T key, boolean headMap, boolean includeToEnd)
        {
            original = anOriginal;
            this.includeToEnd = includeToEnd;

            if (headMap)
            {
        	fromStart = true;
        	toKey = key;
            }
            else
            {
        	toEnd=true;
        	fromKey = key;
            }
        }
        
        /**
         * Used by the head and tail views of a view to keep one side of this view's range while
         * narrowing the other.
         */
        SubDIMap(SortedMap<DateInterval, V> anOriginal,
		boolean fromStart, T fromKey, boolean toEnd, T toKey,
		boolean includeToEnd)
        {
            original = anOriginal;
            this.includeToEnd = includeToEnd;

            this.fromStart=fromStart;
            this.fromKey = fromKey;
            this.toEnd=toEnd;
            this.toKey = toKey;
        }        
        
        /**
         * temp chooses DateInterval.getTemp over dateToDateInterval, and from tells either which
         * side the date stands for; a DateInterval is returned unchanged and null gives null.
         */
        private DateInterval convertToDI(T val, 
        	boolean temp, boolean from)
        {
            if (val instanceof DateInterval)
            {
                return (DateInterval)val;	
            }
            else if (val instanceof Date)
            {
        	Date date = (Date)val;
        	return temp ?
        		DateInterval.getTemp(date, from) :
        		DateInterval.dateToDateInterval(date, from);
            }
            else if (val != null)
            {
                throw new IllegalArgumentException("Unsupported type " + val);	
            }  
            
            return null;
        }
        
        @Override
        public boolean isEmpty() 
        {
            // Asks the entry view for a first element instead of counting, so the test costs at
            // most one step of the iterator.
            return entrySet.isEmpty();
        }

        @Override
        public boolean containsKey(Object key) 
        {
            // The range test comes first, so a key outside the view is not reported even when the
            // backing map holds it, as the whole map does for headDIMap views.
            return inRange(key) && original.containsKey(key);
        }

        @Override
        public V get(Object key)
        {
            if (!inRange(key)) {return null;}
            return original.get(key);
        }

        /**
         * Must be seen if key is in range! 
         */
        
        @Override
        public V put(DateInterval key, V value) 
        {
            // The key is refused before it reaches the backing map, which for headDIMap views is
            // the whole map and would otherwise accept it.
            if (!inRange(key))
        	throw new IllegalArgumentException("key out of range");
            return original.put(key, value);
        }

        @Override
        public Comparator<? super DateInterval> comparator() 
        {
            return original.comparator();
        }

        @Override
        public DateInterval firstKey()
        {
            DateInterval f = original.firstKey();
            
            // The backing map's first key is taken as this view's first key and only the upper
            // bound is tested: with includeToEnd a key equal to toKey under compare still counts,
            // otherwise such a key means the view is empty; original.firstKey itself throws
            // NoSuchElementException when the backing map is empty.
            if (!toEnd &&
        	    (includeToEnd && 
        	    compare(f, convertToDI(toKey, true, true)
        		    ) > 0 ||
        	    (!includeToEnd && 
                    compare(f, convertToDI(toKey, true, true)
        		    ) >= 0
                    )
        	)) 
        	    throw new NoSuchElementException();
            return f;
        }

        @Override
        public DateInterval lastKey() 
        {
            DateInterval l = original.lastKey();
            
            // The backing map runs past the upper bound (headDIMap, subDIMap): the last key is the
            // last one this view's iterator yields.
            if (!toEnd &&
        	 compare(l, convertToDI(toKey, true, true)) > 0
                    )
        	    {
        	// keySet here is AbstractMap's, iterating this view's entry set, so it stops where
        	// this view's iterator stops.
        	Iterator<DateInterval> it = keySet().iterator();
        	if (!it.hasNext())
        	    throw new NoSuchElementException();
        	while (it.hasNext())
        	    l = it.next();
        	    }
            
            // A last key before the lower bound leaves nothing in range, so the view is empty.
            if (!fromStart &&
        	    compare(l, convertToDI(fromKey, true, true)) < 0
        	    ) throw new NoSuchElementException();
            return l;
        }

        /**
         * Created with each view; isEmpty and the inherited AbstractMap methods all go through it.
         */
        private final transient Set<Map.Entry<DateInterval, V>> entrySet =
        	new EntrySetView();

        @Override
        public Set<Map.Entry<DateInterval, V>> entrySet()
        {
            return entrySet;
        }

        @SuppressWarnings("serial")
        private class EntrySetView extends AbstractSet<Map.Entry<DateInterval, V>>
        {
            /**
             * count is -1 until the first size() call; sizeModCount is the map counter value at
             * which count was taken.
             */
            private transient int count = -1;
            private transient int sizeModCount;

            @Override
            public int size()
            {
                // Counts by walking this view's iterator and reuses the result until the map
                // counter moves. Example: a view counted 3 entries with the counter at 7; a put of
                // a new key anywhere in the map raises it to 8, so the next call walks the view
                // again, even if the new key lies outside it.
                if (count == -1 || sizeModCount != modCount)
                {
                    count = 0;
                    sizeModCount = modCount;
                    Iterator<?> i = iterator();
                    while (i.hasNext())
                    {
                        ++count;
                        i.next();
                    }
                }

                return count;
            }

            @Override
            public boolean isEmpty()
            {
                return !iterator().hasNext();
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean contains(Object o)
            {
                if (!(o instanceof Map.Entry))
                {
                    return false;
                }
                Map.Entry<DateInterval, V> entry = (Map.Entry<DateInterval, V>) o;
                DateInterval key = entry.getKey();

                // An entry whose key is outside the view is not reported even if the backing map
                // holds it; otherwise the backing entry set decides.
                if (!inRange(key))
                {
                    return false;
                }

                return original.entrySet().contains(o);
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean remove(Object o)
            {
                if (!(o instanceof Map.Entry))
                {
                    return false;
                }

                Map.Entry<DateInterval, V> entry = (Map.Entry<DateInterval, V>) o;
                DateInterval key = entry.getKey();

                if (!inRange(key))
                {
                    return false;
                }

                // A successful removal moves the map counter so size caches and open iterators
                // notice it.
                if (original.entrySet().remove(o))
                {
                    ++modCount;
                    return true;
                }
                
                return false;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Iterator<Map.Entry<DateInterval, V>> iterator()
            {
        	Set<Map.Entry<DateInterval, V>> set = original.entrySet();
        	
        	@SuppressWarnings("rawtypes")
		Iterator<Entry<DateInterval, V>> it = set.iterator();

                // With an inclusive, bounded upper end the backing map runs past the view's end,
                // so SubMapEntryIterator stops at the first key beyond it; otherwise the backing
                // map already ends where the view does and proxyIterator only counts removals.
                return (includeToEnd && !toEnd) ?
                	new SubMapEntryIterator(
                		it
                		) :
                	proxyIterator(it);
            }
        }

        /**
         * Specilised Iterator to support toKey.
         */

        private class SubMapEntryIterator<V>
        	implements Iterator<Map.Entry<DateInterval, V>>
        {
            /**
             * Taken when the iterator is created; next() throws ConcurrentModificationException
             * once the map counter differs, except after changes made through this iterator's own
             * remove().
             */
            private int expectedModCount = modCount;
            private final Iterator<Map.Entry<DateInterval, V>> it;
            /**
             * Entry read ahead by hasNext(), or null once the view's end or the backing map's end
             * is reached.
             */
            private Map.Entry<DateInterval, V> nextEntry;
            /**
             * True while it stands on nextEntry, read ahead by hasNext(); remove() through it
             * would then delete that entry instead of the one next() returned.
             */
            private boolean readAhead;
            
            SubMapEntryIterator(Iterator<Map.Entry<DateInterval, V>> it)
            {
        	this.it = it;
            }           

            /**
             * Returns the backing iterator's next entry, or null when the backing map is exhausted
             * or the next key fails inRange2; since keys come in ascending order the first key
             * past the upper bound ends the iteration, and that entry has already been taken from
             * the backing iterator.
             */
            private Map.Entry<DateInterval, V> successor()
            {
        	Map.Entry<DateInterval, V> entry = null;
        	
        	while (entry == null && it.hasNext())
        	{
        	    entry = it.next();
        	    Object key = entry.getKey();
        	    
        	    if (!inRange2(key))
        	    {
        		entry = null;
        		break;
        	    }
        	}
                
                return entry;
            }            

            @Override
            public void remove()
            {
                if (readAhead)
                    throw new IllegalStateException("hasNext() was called after next()");
                int count = modCount;
                it.remove();
                
                // A proxy iterator over the whole map counts the removal itself. Either way this
                // iterator's own removal is not taken for a concurrent change.
                if (count == modCount)
                {
                    ++modCount;
                }
                expectedModCount = modCount;
            }

            @Override
            public boolean hasNext()
            {
                // Reads ahead once per element; readAhead also stays true after a false result, so
                // later calls do not pull further entries from the backing iterator.
                if (!readAhead)
                {
                    nextEntry = successor();
                    readAhead = true;
                }
                return nextEntry != null;
            }

            @Override
            public Map.Entry<DateInterval, V> next()
            {
                if (!hasNext())
                {
                    throw new NoSuchElementException();
                }

                // The check follows the read-ahead, so a change made since the last step surfaces
                // as ConcurrentModificationException rather than a returned entry.
                if (modCount != expectedModCount)
                {
                    throw new ConcurrentModificationException();
                }

                // Clearing readAhead lets the next hasNext() fetch the following entry and lets
                // remove() act on the entry just returned.
                readAhead = false;
                return nextEntry;
            }
        }     
        /**
         * toKey/fromKey out of range! 
         */
        
        @SuppressWarnings("unchecked")
        @Override
        public SortedMap<DateInterval, V> subMap(
        	DateInterval fromKey, DateInterval toKey)
        {
            // Both new bounds must lie inside this view by inRange2, whose upper bound is
            // inclusive whatever this view's includeToEnd; the result is an exclusive-end view
            // over the backing map's subMap.
            if (!inRange2(fromKey))
        	throw new IllegalArgumentException(
        		S_FROMKEY_OUT_OF_RANGE);
            
            if (!inRange2(toKey))
        	throw new IllegalArgumentException(
        		S_TOKEY_OUT_OF_RANGE);

            SortedMap<DateInterval, V> anOriginal = original.subMap(
                fromKey,
                toKey);
            
            return new SubDIMap<>(
        	    anOriginal, fromKey, toKey, false);
        }

        @Override
        public SortedMap<DateInterval, V> headMap(
        	DateInterval toKey)
        {
            if (!inRange2(toKey))
        	throw new IllegalArgumentException(
        		S_TOKEY_OUT_OF_RANGE);

            SortedMap<DateInterval, V> anOriginal = original.headMap(toKey);
	    // The new head keeps this view's lower side: fromStart carries an open start, and fromKey,
	    // converted from a possible Date by dateToDateInterval, carries a bounded one; toKey
	    // becomes an exclusive end.
	    DateInterval diFromKey = convertToDI(fromKey, false, true);

	    return new SubDIMap<>(
                anOriginal,  
                fromStart ,
                diFromKey,
                false, toKey, false);
        }

        @Override
        public SortedMap<DateInterval, V> tailMap(
        	DateInterval fromKey)
        {
            if (!inRange2(fromKey)) 
        	throw new IllegalArgumentException(
        		S_FROMKEY_OUT_OF_RANGE);
            
            SortedMap<DateInterval, V> anOriginal = original.tailMap(fromKey);
	    // This view's upper bound is carried over as a DateInterval, a Date as a point, with its
	    // inclusiveness (includeToEnd); toEnd keeps an open end open.
	    DateInterval diToKey = convertToDI(toKey, false, false);

	    return new SubDIMap<>(anOriginal,
                false, fromKey,
                toEnd, diToKey,
                includeToEnd);
        }        
        
        @SuppressWarnings("unchecked")
        @Override
        public DIMap<V> subDIMap(
        	Date fromKey, Date toKey)
        {
            if (!inRange2(fromKey))
        	throw new IllegalArgumentException(
        		S_FROMKEY_OUT_OF_RANGE);
            
            if (!inRange2(toKey))
        	throw new IllegalArgumentException(
        		S_TOKEY_OUT_OF_RANGE);

            // Built over this view's backing map, which keeps this view's bounds.
            return new SubDIMap<>(original.tailMap(
        	    DateInterval.dateToDateIntervalFrom(fromKey)), fromKey, toKey, true);
        }

        @Override
        public DIMap<V> headDIMap(
        	Date toKey)
        {
            if (!inRange2(toKey)) 
        	throw new IllegalArgumentException(
        		S_TOKEY_OUT_OF_RANGE);
            
            // Keeps this view's backing map and lower bound; toKey, a point, is the new inclusive
            // upper bound.
            return new SubDIMap<>(original,
        	    fromStart, convertToDI(fromKey, false, true),
        	    false, DateInterval.dateToDateIntervalTo(toKey), true);
        }

        @Override
        public DIMap<V> tailDIMap(
        	Date fromKey)
        {
            if (!inRange2(fromKey)) 
        	throw new IllegalArgumentException(
        		S_FROMKEY_OUT_OF_RANGE);

            // Cuts this view's backing map at fromKey, a point, and keeps this view's upper bound.
            DateInterval diFromKey = DateInterval.dateToDateIntervalFrom(fromKey);
            return new SubDIMap<>(original.tailMap(diFromKey),
        	    false, diFromKey,
        	    toEnd, convertToDI(toKey, false, false), includeToEnd);
        }       
        
        @SuppressWarnings("unchecked")
        private boolean inRange(Object key)
        {
            // Views built with includeToEnd use inRange2; the others accept only DateInterval
            // keys, from fromKey inclusive to toKey exclusive, both compared through compare and
            // COMP.
            if (includeToEnd)
            {
                return inRange2(key);
            }
            
            if (!(key instanceof DateInterval)) {return false;}
            
            DateInterval diKey = (DateInterval)key;
            
            return (fromStart || compare(diKey, 
        	    convertToDI(fromKey, true, true)) >= 0) &&
        	    (toEnd || compare(diKey, 
        	    convertToDI(toKey, true, false)) < 0);
        }
        
        @SuppressWarnings("unchecked")
	private boolean inRange2(Object key)
        {
            // A Date key is tested as the interval dateToDateIntervalFrom builds from it; any key
            // that is neither Date nor DateInterval, null included, is out of range, and the upper
            // bound here is inclusive.
            if (key instanceof Date)
        	key = DateInterval.dateToDateIntervalFrom((Date)key);
            
            if (!(key instanceof DateInterval)) {return false;}
            
            DateInterval diKey = (DateInterval)key;
            
            return (fromStart || compare(diKey, 
        	    convertToDI(fromKey, true, true)) >= 0) &&
        	    (toEnd || compare(diKey, 
        	    convertToDI(toKey, true, false)) <= 0);
            
        }
    }
    
    /**
     * Wraps a TreeMap view iterator so a removal through it moves this map's counter. The map's
     * size is read before and after the backing remove, and the counter moves only when the size
     * fell. size() here is the outer map's, as the anonymous iterator has none of its own. hasNext
     * and next pass straight through.
     */
    private <T> Iterator<T> proxyIterator(final Iterator<T> iter)
    { 
        return new Iterator<T>()
        {
            @Override
            public boolean hasNext()
            {
                return iter.hasNext();
            }
            
            @Override
            public T next()
            {
                return iter.next();
            }
            
            @Override
            public void remove()
            {
                int size = size();
                iter.remove();
                
                if (size != DITreeMap.this.size())
                {
                    ++modCount;
                }
            }        	    
        };
    }
}
