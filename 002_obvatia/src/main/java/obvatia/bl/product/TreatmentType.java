package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class TreatmentType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public TreatmentType(long id) {
		super(id);
	}

	public TreatmentType() {
	}

}
