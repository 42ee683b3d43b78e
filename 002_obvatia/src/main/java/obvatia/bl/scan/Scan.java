package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.ReasonCode;

import java.io.Serializable;

public class Scan extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReasonCode reasonCode;
	private Route route;

	public Scan() {
	}

	public Scan(long id) {
		super(id);
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setRoute(Route route) {
		this.route = route;
	}
}
