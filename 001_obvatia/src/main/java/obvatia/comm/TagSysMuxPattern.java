/*
 * An immutable value: all seven settings are set once in the constructor and only read back. The
 * masks, power, time and rounds are stored exactly as given, with no range checks, and ISO15693 is
 * the only tag type offered.
 */
package obvatia.comm;

/** One multiplexer pattern of a TagSys STXNG radio: which antennas emit and receive, and how. */
public class TagSysMuxPattern {
	public enum TagType {
		ISO15693
	}

	private final TagType tagype;
	private final int emitMask;
	private final int receiveMask;
	private final int piShiftMask;
	private final int power;
	private final int time;
	private final int rounds;

	/**
	 * No argument is checked here, so a null tag type is accepted as well.
	 */
	public TagSysMuxPattern(TagType tagype, int emitMask, int receiveMask, int piShiftMask, int power, int time, int rounds) {
		this.tagype = tagype;
		this.emitMask = emitMask;
		this.receiveMask = receiveMask;
		this.piShiftMask = piShiftMask;
		this.power = power;
		this.time = time;
		this.rounds = rounds;
	}

	public TagType getTagype() {
		return tagype;
	}

	public int getEmitMask() {
		return emitMask;
	}

	public int getReceiveMask() {
		return receiveMask;
	}

	public int getPiShiftMask() {
		return piShiftMask;
	}

	public int getPower() {
		return power;
	}

	public int getTime() {
		return time;
	}

	public int getRounds() {
		return rounds;
	}
}
