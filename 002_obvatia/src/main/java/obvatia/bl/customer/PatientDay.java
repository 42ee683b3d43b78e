package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PatientDay extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PatientDay(long id) {
		super(id);
	}

	public PatientDay() {
	}

}
