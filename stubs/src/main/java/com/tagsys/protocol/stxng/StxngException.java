/* STAND-IN: TagSys STXNG reader SDK (see com.tagsys.reader.stxng.Device). */
package com.tagsys.protocol.stxng;

public class StxngException extends Exception {
	public StxngException(String message) {
		super(message);
	}
}
