/* STAND-IN: TagSys STXNG reader SDK (see Device). A reader reached over TCP. */
package com.tagsys.reader.stxng;

public class TcpInterfaceInfo extends InterfaceInfo {
	final String host;
	final int port;
	/** Milliseconds a reply may take. */
	final int timeout;

	public TcpInterfaceInfo(String host, int port, int timeout) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
	}
}
