/*
 * A repair price for one RepairType, adding that selector to the per-minute rate of
 * GenericRepairPrice and the shared fields of GenericPrice.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.scan.RepairType;

public class GeneralRepairPrice extends GenericRepairPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private RepairType repairType;

	public GeneralRepairPrice(long id) {
		super(id);
	}

	public GeneralRepairPrice() {
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
