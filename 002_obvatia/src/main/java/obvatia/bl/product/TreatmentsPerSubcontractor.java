/*
 * Link entity that pairs a Subcontractor with a TreatmentType; each pairing is a separate
 * persistent object with its own id.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/** A treatment type that a subcontractor gives. */
public class TreatmentsPerSubcontractor extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Subcontractor subcontractor;
	/**
	 * Nothing here checks that the treatment type is external or that the same pairing is not
	 * stored twice.
	 */
	private TreatmentType treatmentType;

	public TreatmentsPerSubcontractor(long id) {
		super(id);
	}

	public TreatmentsPerSubcontractor() {
	}

	public Subcontractor getSubcontractor() {
		return subcontractor;
	}

	public void setSubcontractor(Subcontractor subcontractor) {
		this.subcontractor = subcontractor;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}
}
