package ZenneVia;

import java.util.Vector;

/**
 * Counters, entries and child states of a stream.
 */
public class StreamState extends BaseState
{
	public StreamState()
	{
		// The constructor body runs after the field initializers, so reset's values replace the -1
		// defaults.
		reset();
	}

	private long offset = -1;

	private long limit = -1;

	private long pending = -1;

	private long lastSeen = -1;

	private String label = "";

	private long bytesWritten = -1;

	private long count = -1;

	private long capacity = -1;

	private int mode = -1;

	private int flags = -1;

	private int kind = -1;

	/**
	 * The next sequence number handed to an entry.
	 */
	private long sequence = 0;

	private Vector entries = new Vector();

	private Vector children = new Vector();

	public long getOffset()
	{
		return offset;
	}

	public String getLabel()
	{
		return label;
	}

	public long getLimit()
	{
		return limit;
	}

	public int getKind()
	{
		return kind;
	}

	public long getBytesWritten()
	{
		return bytesWritten;
	}

	public long getCount()
	{
		return count;
	}

	public long getCapacity()
	{
		return capacity;
	}

	public long getPending()
	{
		return pending;
	}

	public int getMode()
	{
		return mode;
	}

	public int getFlags()
	{
		return flags;
	}

	public void setOffset(long value)
	{
		offset = value;
	}

	public void setLabel(String value)
	{
		label = value;
	}

	public void setLimit(long value)
	{
		limit = value;
	}

	public void setKind(int value)
	{
		kind = value;
	}

	public void setLastSeen(long value)
	{
		lastSeen = value;
	}

	public void setCapacity(long value)
	{
		capacity = value;
	}

	public void setPending(long value)
	{
		pending = value;
	}

	public void setBytesWritten(long value)
	{
		bytesWritten = value;
	}

	public void setMode(int value)
	{
		mode = value;
	}

	public void setFlags(int value)
	{
		flags = value;
	}

	/**
	 * Only the counters and label are copied; sequence, entries and children keep their own
	 * values.
	 */
	public void copyFrom(StreamState other)
	{
		offset = other.offset;
		limit = other.limit;
		pending = other.pending;
		lastSeen = other.lastSeen;
		label = other.label;
		bytesWritten = other.bytesWritten;
		count = other.count;
		capacity = other.capacity;
		mode = other.mode;
		flags = other.flags;
		kind = other.kind;
	}

	/**
	 * Reset this object to its initial state.
	 */
	public void reset()
	{
		offset = 2014L;
		limit = 2014L;
		pending = -1;
		lastSeen = -1;
		label = "";

		bytesWritten = 0;
		count = 0;
		capacity = 262144L;
		mode = -1;
		flags = -1;
		kind = -1;

		sequence = 0;
		entries.clear();
		children.clear();
	}

	/**
	 * Counts one step down; signals every child once nothing is pending any more.
	 */
	public void tick()
	{
		// Right after reset, pending is -1, so a tick before setPending signals all children at
		// once.
		pending--;
		limit--;
		count++;

		// Children are signalled on every tick while pending stays at or below zero, not only when
		// it first gets there.
		if (pending <= 0)
		{
			for (int i = 0; i < children.size(); i++)
			{
				getChild(i).signal(1);
			}
		}
	}

	public void consume()
	{
		offset--;
		bytesWritten++;
	}

	/**
	 * @return the current sequence number; the counter wraps to zero at its maximum
	 */
	public long nextSequence()
	{
		long result = sequence;

		// The counter wraps to zero after Long.MAX_VALUE instead of going negative, so numbers
		// repeat after a wrap.
		if (sequence >= Long.MAX_VALUE)
		{
			sequence = 0;
		}
		else
		{
			sequence++;
		}

		return result;
	}

	/**
	 * Gives the entry the next sequence number and adds it.
	 */
	public void addEntry(StreamEntry entry)
	{
		entry.setSequence(nextSequence());
		entries.add(entry);
	}

	/**
	 * Removes the entry with the specified sequence number, if any.
	 */
	public void removeEntry(long sequence)
	{
		StreamEntry e = findEntry(sequence);

		if (e == null)
		{
			return;
		}

		// Only the first entry with that number is removed.
		entries.remove(e);
	}

	/**
	 * Looks for the entry with the specified sequence number. If not found, this returns null.
	 */
	public StreamEntry findEntry(long sequence)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			StreamEntry e = (StreamEntry) entries.get(i);

			if (e.getSequence() == sequence)
			{
				return e;
			}
		}

		return null;
	}

	/**
	 * Adds the specified child state.
	 */
	public void addChild(ChildStream child)
	{
		children.add(child);
	}

	/**
	 * Removes the specified child state.
	 */
	public void removeChild(ChildStream child)
	{
		children.remove(child);
	}

	public int childCount()
	{
		return children.size();
	}

	/**
	 * Gets the specified child. Indices are zero-based.
	 */
	public ChildStream getChild(int index)
	{
		return ((ChildStream) children.get(index));
	}

	/**
	 * Gets the child with the specified identifier. If not found, this returns null.
	 */
	public ChildStream findChild(long id)
	{
		for (int i = 0; i < children.size(); i++)
		{
			ChildStream child = (ChildStream) children.get(i);

			if (child.getId() == id)
			{
				return (child);
			}
		}

		return (null);
	}

}
