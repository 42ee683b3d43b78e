/*
 * Only the poll interval is fixed by the constructor. The three lists start empty and are filled
 * through their getters, which return the live lists, so a change made through a getter changes
 * this configuration.
 */
package obvatia.comm;

import java.util.ArrayList;

/**
 * The set-up TCPTagSysSTXNGPort gives a TagSys STXNG radio instead of its built-in one: the mux
 * patterns, read modes and events (the lists are filled in place), and the poll interval.
 */
public class TagSysReaderConfiguration {
	public enum ReadModeMask {
		MULTIPLEXER, TUNNEL
	}

	public enum EventMask {
		READ, NEW, TAGIN, TAGOUT
	}

	private final ArrayList<TagSysMuxPattern> muxPatterns = new ArrayList<TagSysMuxPattern>();
	private final ArrayList<ReadModeMask> readModeMasks = new ArrayList<ReadModeMask>();
	private final ArrayList<EventMask> eventMasks = new ArrayList<EventMask>();
	/**
	 * Any long is accepted, zero and negative values included.
	 */
	private final long pollInterval;

	public TagSysReaderConfiguration(long pollInterval) {
		this.pollInterval = pollInterval;
	}

	/**
	 * The same list object comes back on every call, so items added by one caller are seen by all.
	 */
	public ArrayList<TagSysMuxPattern> getMuxPatterns() {
		return muxPatterns;
	}

	public ArrayList<ReadModeMask> getReadModeMasks() {
		return readModeMasks;
	}

	public ArrayList<EventMask> getEventMasks() {
		return eventMasks;
	}

	public long getPollInterval() {
		return pollInterval;
	}
}
