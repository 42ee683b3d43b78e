package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class GainLostReason extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean gainReason;
	private boolean lostReason;

	public GainLostReason(long p0) {
		super(p0);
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

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setGainReason(boolean p0) {
		this.gainReason = p0;
	}

	public void setLostReason(boolean p0) {
		this.lostReason = p0;
	}

}
