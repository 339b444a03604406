/*
 * Keeps a sorted set of DateInterval values as the keys of a DIMap, each mapped to the one shared
 * PRESENT marker, so ordering, duplicates and range limits come from the map and COMP. Range sets
 * wrap the map's range views through the private constructor, so changes through them reach the
 * same map. clone and deserialization instead build a fresh DITreeMap from the elements.
 */
package so.aref;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.logging.Logger;

@SuppressWarnings("serial")
public class DITreeSet extends AbstractSet<DateInterval> 
		implements SortedSet<DateInterval>, Cloneable, Serializable, DISet
{
    private static final long serialVersionUID = 1128749269296546490L;
	
    /**
     * The backing map and its cached key view; neither is serialized, so readObject and clone
     * rebuild both.
     */
    @SuppressWarnings("all")
    private transient DIMap<Object> m;
	
    @SuppressWarnings("all")
    private transient Set<DateInterval> keySet; 

    private static final Object PRESENT = new Object();

    /**
     * Shares m rather than copying it, which keeps the range sets live over their parent.
     */
    private DITreeSet(DIMap<Object> m)
    {
	this.m = m;
	this.keySet = m.keySet();
    }

    public DITreeSet()
    {
	this(new DITreeMap<Object>());
    }

    public DITreeSet(Collection<? extends DateInterval> c)
    {
	this();
	addAll(c);
    }

    @Override
    public Iterator<DateInterval> iterator()
    {
	return keySet.iterator();
    }

    @Override
    public int size()
    {
	return m.size();
    }

    @Override
    public boolean isEmpty()
    {
	return m.isEmpty();
    }

    @Override
    public boolean contains(Object o)
    {
	return m.containsKey(o);
    }

    @Override
    public boolean add(DateInterval o)
    {
	// True only when the map held no key equal under COMP; otherwise the interval already stored
	// stays and the size is unchanged.
	return m.put(o, PRESENT) == null;
    }

    @Override
    public boolean remove(Object o)
    {
	// True when the removed value is the marker, that is, when a key equal under COMP was present.
	return m.remove(o) == PRESENT;
    }

    @Override
    public void clear()
    {
	m.clear();
    }

    @Override
    public SortedSet<DateInterval> subSet(
	    DateInterval fromElement, DateInterval toElement)
    {
	// The range views returned by DITreeMap and SubDIMap are SubDIMap instances, which implement
	// DIMap, so the cast succeeds.
	return new DITreeSet(
		(DIMap<Object>) m.subMap(fromElement, toElement));
    }

    @Override
    public SortedSet<DateInterval> headSet(
	    DateInterval toElement)
    {
	return new DITreeSet((DIMap<Object>) m.headMap(toElement));
    }

    @Override
    public SortedSet<DateInterval> tailSet(
	    DateInterval fromElement)
    {
	return new DITreeSet((DIMap<Object>) m.tailMap(fromElement));
    }
    
    @Override
    public DISet subDISet(Date fromElement, Date toElement)
    {
	// Over a whole DITreeMap, both dates null yield a set over the same map.
	return new DITreeSet(m.subDIMap(fromElement, toElement));
    }

    @Override
    public DISet headDISet(Date toElement)
    {
	return new DITreeSet(m.headDIMap(toElement));
    }

    @Override
    public DISet tailDISet(Date fromElement)
    {
	return new DITreeSet(m.tailDIMap(fromElement));
    }

    @Override
    public Comparator<? super DateInterval> comparator()
    {
	return m.comparator();
    }

    @Override
    public DateInterval first()
    {
	return m.firstKey();
    }

    @Override
    public DateInterval last() 
    {
	return m.lastKey();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Object clone()
    {
	DITreeSet clone;

	try
	{
	    clone = (DITreeSet) super.clone();
	} 
	catch (CloneNotSupportedException e) 
	{
	    Logger.getLogger(getClass().getName()).throwing(
		    DITreeSet.class.getName(), "clone", e);

	    throw new InternalError();
	}

	// The copy is a standalone DITreeMap with the same entries, so cloning a range set gives an
	// independent set of that range's elements.
	clone.m = new DITreeMap<Object>(m);
	clone.keySet = clone.m.keySet(); 
	return clone;
    }

    /**
     * Writes the element count followed by each element in ascending order; readObject depends on
     * this layout.
     */
    private void writeObject(ObjectOutputStream out)
	    throws IOException 
    {
	// Write out any hidden stuff
	out.defaultWriteObject();

	// Write out size
	out.writeInt(m.size());

	// Write out all elements in the proper order.
	for (Iterator<DateInterval> it = m.keySet().iterator(); it.hasNext();)
	{
	    out.writeObject(it.next());
	}
    }

    private void readObject(ObjectInputStream in)
	    throws IOException, ClassNotFoundException 
    {
	// Read in any hidden stuff
	in.defaultReadObject();

	// The map and key view are rebuilt before elements are added back one by one, so a
	// deserialized range set comes back as a standalone set.
	m = new DITreeMap<Object>();
	keySet = m.keySet(); 

	// Read size
	int size = in.readInt();

	// Read in all elements
	for (int i = 0; i < size; i++)
	{
	    add((DateInterval) in.readObject());
	}
    }
}
