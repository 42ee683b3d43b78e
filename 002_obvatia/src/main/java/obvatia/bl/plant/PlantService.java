/*
 * Hands out one lock per business unit and sequence name from a static map shared by all threads,
 * and ties its release to the end of the current transaction.
 */
package obvatia.bl.plant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import obvatia.dal.Transaction;

/**
 * Serializes the use of a number sequence of a business unit (SEQ_INVOICE, SEQ_WORKORDER ...): the thread that
 * takes the numbers holds the lock of that sequence of that business unit until it unlocks it or its transaction
 * ends.
 */
public class PlantService {

	/**
	 * A lock is created on first use and never removed, so the map gains one entry for each
	 * distinct pair.
	 */
	private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<String, ReentrantLock>();

	private PlantService() {
	}

	private static ReentrantLock getLock(BusinessUnit businessUnit, String sequenceName) {
		// The key is the unit ID, a slash and the name, e.g. 7/SEQ_INVOICE; computeIfAbsent gives
		// racing threads the same lock.
		return LOCKS.computeIfAbsent(businessUnit.getID() + "/" + sequenceName, key -> new ReentrantLock());
	}

	/**
	 * Waits until no other thread holds the sequence of the business unit, then holds it; like a lock of the
	 * database, it is free again at the latest when the transaction that took it ends.
	 */
	public static void lockBUSequence(BusinessUnit businessUnit, String sequenceName) {
		// The lock is reentrant: a second call by the holder adds a hold instead of blocking, and
		// each call registers its own release.
		getLock(businessUnit, sequenceName).lock();
		Transaction.onEnd(() -> unlockBUSequence(businessUnit, sequenceName));
	}

	/**
	 * Releases the sequence of the business unit if this thread holds it.
	 */
	public static void unlockBUSequence(BusinessUnit businessUnit, String sequenceName) {
		ReentrantLock lock = getLock(businessUnit, sequenceName);
		// Unlocking a lock the thread does not hold throws IllegalMonitorStateException, so this
		// check makes a release after a manual unlock a no-op.
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
}
