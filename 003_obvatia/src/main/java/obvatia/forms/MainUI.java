/*
 * Gives the rest of the client one static way to reach the server manager, through the
 * ProxyAppServer singleton's link to the server.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.proxy.ProxyAppServer;

/**
 * The main window of a remote administration client, which hands the database tool the server manager of the
 * server it is connected to (FrameServer.isRemoteServer).
 */
public class MainUI {

	/** The server manager of the server that this client is connected to, over the client's link. */
	public static IServerMgr getServerManager() {
		return ProxyAppServer.getInstance().getServerMgr();
	}
}
