/*
 * A signal lights position: its number, and the events and flags it lights up for, kept as lists
 * that the two adders keep free of duplicates.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

import java.io.Serializable;
import java.util.ArrayList;

public class SignalLightsPosition extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Event numbers, which addEvents compares by value through Integer equals.
	 */
	private ArrayList<Integer> events = new ArrayList<Integer>();
	/**
	 * Duplicates are judged by Flag's equals, which List.contains uses.
	 */
	private ArrayList<Flag> flags = new ArrayList<Flag>();
	private short position;

	public SignalLightsPosition() {
	}

	public SignalLightsPosition(long id) {
		super(id);
	}

	/** Adds the event that the position lights up for, once. */
	public void addEvents(int value) {
		if (!events.contains(Integer.valueOf(value)))
			events.add(Integer.valueOf(value));
	}

	/** Adds a flag that the position lights up for, once. */
	public void addFlags(Flag flag) {
		if (!flags.contains(flag))
			flags.add(flag);
	}

	public void setPosition(short position) {
		this.position = position;
	}
}
