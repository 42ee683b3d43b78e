package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class InterfaceAutomaticBilling extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public InterfaceAutomaticBilling(long p0) {
		super(p0);
	}

	public InterfaceAutomaticBilling() {
	}

	public void runProcess(Plant p0) {
		throw new UnsupportedOperationException("InterfaceAutomaticBilling.runProcess");
	}

}
