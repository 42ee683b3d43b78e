/*
 * Link entity that pairs one TreatmentType with one BusinessUnit; each pairing is its own
 * persistent object with its own id.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.PersistentObject;

/** A treatment type that a business unit offers. */
public class TreatmentTypePerBU extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both references start null and are set independently; nothing here checks that both are
	 * present or that a pairing is unique.
	 */
	private TreatmentType treatmentType;
	private BusinessUnit businessUnit;

	public TreatmentTypePerBU(long id) {
		super(id);
	}

	public TreatmentTypePerBU() {
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
