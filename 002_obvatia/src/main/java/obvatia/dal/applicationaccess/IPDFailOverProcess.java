/*
 * Declares the failover process persistence operations. On top of the inherited delegate
 * operations, it adds overloads that take a writeToLog flag and a removal of all entries of one
 * application server.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link FailOverProcess}.
 * The overloads with writeToLog = false report a failure without writing it to the log.
 */
public interface IPDFailOverProcess extends IPersistenceDelegate<FailOverProcess> {

	long create(FailOverProcess failOverProcess, boolean writeToLog) throws ServerArchipelException;

	void store(FailOverProcess failOverProcess, boolean writeToLog) throws ServerArchipelException;

	void load(FailOverProcess failOverProcess, boolean writeToLog) throws ServerArchipelException;

	/**
	 * Removes by id rather than by object; the flag works as in the other overloads.
	 */
	void remove(long id, boolean writeToLog) throws ServerArchipelException;

	/**
	 * Removes the failover entries of every process the server runs.
	 */
	void removeAllForApplicationServer(long applicationServerID) throws ServerArchipelException;
}
