package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class TreatmentTypePerBU extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public TreatmentTypePerBU(long id) {
		super(id);
	}

	public TreatmentTypePerBU() {
	}

}
