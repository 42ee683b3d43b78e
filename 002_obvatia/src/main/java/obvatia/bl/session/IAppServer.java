/*
 * Declares the calls this server answers remotely: load-balancer control of plant processes,
 * per-plant settings, licence modules and names, plant logos, and chunked reading of a caller's
 * data container. The three typed setting getters take the same plant and name, so one setting can
 * be read as text, as an int or as a boolean. getRows and isFetchAllDone share the container uuid.
 * A caller reads further chunks with getRows and asks isFetchAllDone whether rows remain.
 */
package obvatia.bl.session;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.util.InternalImage;

/**
 * What a client, or another application server (the load-balancer master), asks of this server through
 * the remote bridge.
 */
public interface IAppServer {

	/** Stops the scheduled process of this server that runs the plant process. */
	void killProcess(long plantProcessId);

	/** The heartbeat of this server's load-balancer slave, asked by the master of its cluster. */
	IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat);

	/** Runs the plant process on this server's load-balancer slave (the master of its cluster hands it over). */
	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess plantProcess,
			boolean startedFromClient) throws ServerArchipelException;

	/** The plant's value of the system setting (the general one when the plant has none). */
	String getStringSettingValue(PersistentObject plant, String name) throws ServerArchipelException;

	/**
	 * Same plant-and-name lookup as getStringSettingValue, with the value returned as an int.
	 */
	int getIntSettingValue(PersistentObject plant, String name) throws ServerArchipelException;

	/**
	 * Same lookup, with the value returned as a boolean.
	 */
	boolean getBooleanSettingValue(PersistentObject plant, String name) throws ServerArchipelException;

	/** Whether the setting only gives a default that the user may change. */
	boolean isSettingUsedAsDefault(PersistentObject plant, String name) throws ServerArchipelException;

	/** Whether the licence of the plant holds the module. */
	boolean hasModule(String plantCode, String module);

	/**
	 * Takes a system user id of the kind Session.getSysUserID returns.
	 */
	String getSysUserName(long sysUserID) throws ServerArchipelException;

	String getCompanyShortName();

	String getDatabaseCode();

	/** Whether the scheduled processes are run by the load balancer (setting NEWSCHEDULINGMECHANISM). */
	boolean isNewSchedulingMechanism();

	/** The next rows of the caller's data container with the uuid: visible model columns "0,2,5", sort "0 ASC,3 DESC". */
	ArrayList getRows(String uuid, String visibleColumns, String sortedColumns, int chunkSize) throws ServerArchipelException;

	/** Whether every row of the data container has been fetched. */
	boolean isFetchAllDone(String uuid) throws ServerArchipelException;

	/** The plant's logo (no bytes when it has none). */
	InternalImage getImage(long plantID) throws ServerArchipelException;

	/** Whether a garment's ID code is unique over all business units of the database (setting OVERALLUNIQUEGARMENTID). */
	boolean isDatabaseSettingsOverAllUniqueGarmentID();
}
