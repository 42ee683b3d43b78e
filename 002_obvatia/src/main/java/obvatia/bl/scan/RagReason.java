/*
 * A rag reason with one setting, chargeResidualInsurance. It is kept as an int, so values other
 * than 0 and 1 are not ruled out here; OutOfCirculationHistory points to it.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class RagReason extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int chargeResidualInsurance;

	public RagReason() {
	}

	public RagReason(long id) {
		super(id);
	}

	public int getChargeResidualInsurance() {
		return chargeResidualInsurance;
	}

	public void setChargeResidualInsurance(int chargeResidualInsurance) {
		this.chargeResidualInsurance = chargeResidualInsurance;
	}
}
