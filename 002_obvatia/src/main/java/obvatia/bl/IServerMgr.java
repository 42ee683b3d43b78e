/*
 * Declares the server settings and services that the database tool uses, whether it runs inside
 * the server or reaches it remotely. The database location, type and URL, the server version,
 * script tracking and logging all go through it.
 */
package obvatia.bl;

import java.io.File;

import obvatia.exceptions.ServerArchipelException;

/**
 * The server manager as the database tool sees it: in the server itself (ServerMgr) or, from a remote admin
 * client, through the server. Settings of the database, the server's version, its log, and the record of
 * each update script that ran.
 */
public interface IServerMgr {

	String getDatabaseHomeDir();

	/** 0: Oracle, 1: MS SQL Server. */
	int getServerType();

	String getDBConnectionURL();

	VersionDto getServerVer() throws ServerArchipelException;

	/** Stores the text of the update script that ran, for its tracking in the database. */
	void saveScriptContent(File script) throws ServerArchipelException;

	void addToLog(String message);

	/**
	 * Declared to throw ServerArchipelException, while handleWithLogOnly below declares nothing.
	 */
	void handle(Exception e) throws ServerArchipelException;

	void handleWithLogOnly(Exception e, String message);
}
