package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

import java.io.Serializable;

public class SignalLightsPosition extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private short position;

	public SignalLightsPosition() {
	}

	public SignalLightsPosition(long id) {
		super(id);
	}

	public void addEvents(int value) {
		throw new UnsupportedOperationException("SignalLightsPosition.addEvents");
	}

	public void addFlags(Flag flag) {
		throw new UnsupportedOperationException("SignalLightsPosition.addFlags");
	}

	public void setPosition(short position) {
		this.position = position;
	}
}
