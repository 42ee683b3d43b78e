package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class TreatmentsPerSubcontractor extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public TreatmentsPerSubcontractor(long id) {
		super(id);
	}

	public TreatmentsPerSubcontractor() {
	}

}
