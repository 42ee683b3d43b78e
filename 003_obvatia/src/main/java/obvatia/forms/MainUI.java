package obvatia.forms;

import obvatia.bl.IServerMgr;

/**
 * The main window of a remote administration client, which would hand the database tool the server manager
 * of the server it is connected to. No such client is part of this program (FrameServer.isRemoteServer).
 */
public class MainUI {

	public static IServerMgr getServerManager() {
		throw new UnsupportedOperationException("No remote administration client is part of this program");
	}
}
