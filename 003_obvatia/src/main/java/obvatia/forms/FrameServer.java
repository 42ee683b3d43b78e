/*
 * Holds one constant answer: isRemoteServer returns false on every call and keeps no state.
 */
package obvatia.forms;

/**
 * The frame of the server's administration: it runs the database tool (obvatia.bl.session.UpdateDBTool) in
 * the server's own process. No administration client that reaches a server remotely is part of this program,
 * so the tool never works through a remote server.
 */
public class FrameServer {

	public static boolean isRemoteServer() {
		return false;
	}
}
