/*
 * A persisted reason code that can be flagged as a gain reason, a lost reason, or both, since the
 * two booleans are set independently.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class GainLostReason extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Both flags start false with the no-argument constructor, and nothing here keeps them
	 * exclusive.
	 */
	private boolean gainReason;
	private boolean lostReason;

	public GainLostReason(long id) {
		super(id);
	}

	public GainLostReason() {
	}

	public String getCode() {
		return code;
	}

	public boolean isGainReason() {
		return gainReason;
	}

	public boolean isLostReason() {
		return lostReason;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setGainReason(boolean gainReason) {
		this.gainReason = gainReason;
	}

	public void setLostReason(boolean lostReason) {
		this.lostReason = lostReason;
	}

}
