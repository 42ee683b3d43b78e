/* STAND-IN: TagSys STXNG reader SDK (see Device). The radio of a reader and its events. */
package com.tagsys.reader.stxng;

import com.tagsys.protocol.stxng.StxngException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Radio {
	private final Device device;
	private boolean morePending;

	Radio(Device device) {
		this.device = device;
	}

	public String getRadioInformation() throws StxngException {
		List<String> reply = device.command("INFO");
		return reply.size() > 1 ? reply.get(0) : "";
	}

	public void muxClearPatterns() throws StxngException {
		device.command("MUX CLEAR");
	}

	public void muxAddPattern(MuxPattern p) throws StxngException {
		device.command("MUX ADD " + p.tagType + " " + p.emit + " " + p.receive + " " + p.piShift + " " + p.power + " "
				+ p.time + " " + p.rounds);
	}

	public int eventGetEnabledMask() throws StxngException {
		List<String> reply = device.command("EVENT MASK?");
		return reply.size() > 1 ? Integer.parseInt(reply.get(0).trim()) : 0;
	}

	public void eventSetEnabledMask(int mask) throws StxngException {
		device.command("EVENT MASK " + mask);
	}

	public void tagSetParameter(int tagType, int parameter, int value) throws StxngException {
		device.command("TAG PARAM " + tagType + " " + parameter + " " + value);
	}

	public void readSetModeMask(int mask) throws StxngException {
		device.command("READ MODE " + mask);
	}

	public void readStart() throws StxngException {
		device.command("READ START");
	}

	public void readStop() throws StxngException {
		device.command("READ STOP");
	}

	/** Fills the buffer with the events the reader holds. */
	public void eventsPoll(EventBuffer buffer) throws StxngException {
		buffer.events.clear();
		List<String> reply = device.command("POLL");
		for (String line : reply) {
			if (line.startsWith("TAG ")) {
				buffer.events.add(new TagEvent(hex(line.substring(4).trim())));
			}
		}
		morePending = "MORE".equals(reply.get(reply.size() - 1));
	}

	public boolean eventsHasMorePending() {
		return morePending;
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static class MuxPattern {
		final int tagType, emit, receive, piShift, power, time, rounds;

		public MuxPattern(int tagType, int emit, int receive, int piShift, int power, int time, int rounds) {
			this.tagType = tagType;
			this.emit = emit;
			this.receive = receive;
			this.piShift = piShift;
			this.power = power;
			this.time = time;
			this.rounds = rounds;
		}
	}

	public static class Event {
	}

	public static class TagEvent extends Event {
		private final byte[] tagData;

		TagEvent(byte[] tagData) {
			this.tagData = tagData;
		}

		public byte[] getTagData() {
			return tagData;
		}
	}

	public static class EventBuffer implements Iterable<Event> {
		final List<Event> events = new ArrayList<Event>();

		public Iterator<Event> iterator() {
			return events.iterator();
		}
	}
}
