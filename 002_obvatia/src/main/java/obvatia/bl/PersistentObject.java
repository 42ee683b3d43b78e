/*
 * Is the base of every stored object: it carries the row id (-1 until stored), the db flag that
 * PersistenceDelegate acts on, and who stored the row last and when. Equality and hashing follow
 * the id once it is positive, and fall back to identity before that. The static union and
 * intersect helpers combine lists by id alone.
 */
package obvatia.bl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The base of every object stored in the database: its id, its state flag (dbFlag: 'I' to insert,
 * 'U' to update, 'D' to delete, 'X' as read from the database), and who stored it last and when.
 */
public class PersistentObject implements Serializable, IPOChild {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * Starts as ' ', which is none of the flags that the delegate acts on.
	 */
	private char dbFlag = ' ';
	private long systemUserID;
	private Timestamp timestamp;

	public PersistentObject() {
		this(-1L);
	}

	public PersistentObject(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Two objects are the same when they are of one class and carry the same id, as the rows they
	 * stand for are; an object that has no id yet (0 or less) is only itself.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || other.getClass() != getClass() || id <= 0) {
			return false;
		}
		return ((PersistentObject) other).id == id;
	}

	@Override
	public int hashCode() {
		// The hash changes when setID gives a new object its first positive id, so such an object
		// must not sit in a hashed collection at that moment.
		return id <= 0 ? System.identityHashCode(this) : Long.hashCode(id);
	}

	/**
	 * A deep copy, made by serializing this object and reading it back.
	 */
	public Object makeCopy() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Every object reachable from this one must be Serializable, or writing throws and the
			// IllegalStateException below follows.
			out.writeObject(this);
			out.close();
			// The copy keeps the id and db flag, so it equals the original when the id is
			// positive.
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot copy " + this, e);
		}
	}

	/**
	 * The objects of first, then those of second whose id is not in first.
	 */
	public static ArrayList union(ArrayList first, ArrayList second) {
		ArrayList result = new ArrayList();
		if (first != null) {
			result.addAll(first);
		}
		if (second != null) {
			for (Object o : second) {
				// For example, first holding ids [1, 2] and second holding ids [2, 3] gives [1, 2,
				// 3], with 2 taken from first. Duplicates within first are kept, and objects
				// without an id (-1) in second are dropped when result already holds one.
				if (!containsID(result, ((PersistentObject) o).getID())) {
					result.add(o);
				}
			}
		}
		return result;
	}

	/**
	 * The objects of first whose id is also in second.
	 */
	public static ArrayList intersect(ArrayList first, ArrayList second) {
		ArrayList result = new ArrayList();
		if (first != null && second != null) {
			for (Object o : first) {
				// For example, first holding ids [1, 2, 3] and second holding ids [2, 4] gives
				// [2], and a null on either side gives an empty list.
				if (containsID(second, ((PersistentObject) o).getID())) {
					result.add(o);
				}
			}
		}
		return result;
	}

	private static boolean containsID(ArrayList list, long id) {
		// A linear scan, so union and intersect take time proportional to the product of the two
		// list sizes.
		for (Object o : list) {
			if (((PersistentObject) o).getID() == id) {
				return true;
			}
		}
		return false;
	}
}
