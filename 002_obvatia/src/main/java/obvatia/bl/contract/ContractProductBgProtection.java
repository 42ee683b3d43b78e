/*
 * Holds budget protection settings for one contract product: four garment flags of the same kind
 * as those on ContractComponentBgProtection, a compliancy rule and a specific percentage, on top
 * of the contract, product and period from ContractProduct. These flags are stored apart from the
 * contract-level component, and nothing links or copies values between the two.
 */
package obvatia.bl.contract;

import java.io.Serializable;

public class ContractProductBgProtection extends ContractProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private int compliancyRule;
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * A double kept as given with no range check, so negative values and values above 100 are
	 * accepted.
	 */
	private double mmpSpecificPercentage;

	public ContractProductBgProtection(long id) {
		super(id);
	}

	public ContractProductBgProtection() {
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public double getMmpSpecificPercentage() {
		return mmpSpecificPercentage;
	}

	public boolean isGarmentLoss() {
		return garmentLoss;
	}

	public boolean isGarmentMaintenance() {
		return garmentMaintenance;
	}

	public boolean isGarmentRepair() {
		return garmentRepair;
	}

	public boolean isGarmentSetup() {
		return garmentSetup;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public void setGarmentLoss(boolean garmentLoss) {
		this.garmentLoss = garmentLoss;
	}

	public void setGarmentMaintenance(boolean garmentMaintenance) {
		this.garmentMaintenance = garmentMaintenance;
	}

	public void setGarmentRepair(boolean garmentRepair) {
		this.garmentRepair = garmentRepair;
	}

	public void setGarmentSetup(boolean garmentSetup) {
		this.garmentSetup = garmentSetup;
	}

	public void setMmpSpecificPercentage(double mmpSpecificPercentage) {
		this.mmpSpecificPercentage = mmpSpecificPercentage;
	}

}
