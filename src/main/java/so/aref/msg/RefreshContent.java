/*
 * Holds a numeric id and a sorted set of date intervals. Default Java serialization is replaced by
 * a compact form through the private writeObject and readObject hooks, which is why both fields
 * are transient. The stream carries an option byte with the id's number type and an
 * EMPTY_INTERVALS bit, then the encoded id. When there are intervals, each interval is written in
 * turn, followed by a zero byte.
 */
package so.aref.msg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import so.aref.DateInterval;
import so.aref.DateIntervalComparator;
import so.util.IOUtil;

public class RefreshContent
    implements Serializable
{

    private static final long serialVersionUID = -3800506013667378389L;

    private static final int EMPTY_INTERVALS = 0x10;

    private transient Number id;

    private transient Set<DateInterval> intervals;


    /**
     * A null set becomes an empty set, and a non-null set is wrapped as an unmodifiable view.
     */
    public RefreshContent(final Number id, final SortedSet<DateInterval> intervals)
    {
        this.id = id;
        if (intervals != null)
        {
            this.intervals = Collections.unmodifiableSortedSet(intervals);
        }
        else
        {
            this.intervals = Collections.emptySet();
        }
    }

    public Iterator<DateInterval> getIntervals()
    {
        return this.intervals.iterator();
    }

    public Number getId()
    {
        return this.id;
    }



    private void writeObject(final ObjectOutputStream out)
        throws IOException
    {
        int opt = IOUtil.getNumberType(this.id);
        if (this.intervals == null || this.intervals.isEmpty())
        {
            opt |= EMPTY_INTERVALS;
        }

        out.writeByte(opt);
        IOUtil.writeNumber(out, IOUtil.numberType(opt), this.id);

        if (this.intervals != null && !this.intervals.isEmpty())
        {
            for (DateInterval di : this.intervals)
            {
                di.writeObject(out);
            }
            // The zero byte ends the interval list; readObject stops when DateInterval.getInstance
            // returns null.
            out.writeByte(0);
        }

    }

    private void readObject(final ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        int opt = in.readByte();

        this.id = IOUtil.readNumber(in, IOUtil.numberType(opt));
        if ((opt & EMPTY_INTERVALS) == 0)
        {
            // Intervals are sorted again with DateIntervalComparator.COMP, so the read order does
            // not depend on the writer's set.
            final SortedSet<DateInterval> tmp = new TreeSet<DateInterval>(
                DateIntervalComparator.COMP);
            DateInterval di = DateInterval.getInstance(in);
            while (di != null)
            {
                tmp.add(di);
                di = DateInterval.getInstance(in);
            }
            this.intervals = Collections.unmodifiableSortedSet(tmp);
        }
        else
        {
            // The same empty set as for a null constructor argument, so getIntervals never works
            // on null after reading.
            this.intervals = Collections.emptySet();
        }




    }

}
