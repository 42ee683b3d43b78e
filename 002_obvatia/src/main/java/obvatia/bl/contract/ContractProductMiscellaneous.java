/*
 * Holds miscellaneous settings of a contract product: custom code and description, the eanNumber
 * and nanNumber values, a purchase order and its line, commission, sales employees, gain and loss
 * details, and a remark. It extends ContractProduct, so the contract, product and period come from
 * the base class. All members are plain storage with no checks.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;

public class ContractProductMiscellaneous extends ContractProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A flag that is independent of the two sales employees; setting the employees does not make
	 * commission payable.
	 */
	private boolean commissionPayable;
	private int compliancyRule;
	/**
	 * The purchase order and its line are set separately, and nothing here checks that the line
	 * belongs to the given order.
	 */
	private ContractPurchaseOrder contractPurchaseOrder;
	private ContractPurchaseOrderLine contractPurchaseOrderLine;
	private String customCode;
	private String customDescription;
	/**
	 * Numeric longs, so any leading zeros in the digits a caller had are not kept, and 0 is both
	 * the default and a possible value.
	 */
	private long eanNumber;
	/**
	 * Gain and loss are kept as two competitor-and-reason pairs; both pairs can be filled at once,
	 * because nothing makes them exclusive.
	 */
	private Competitor gainCompetitor;
	private GainLostReason gainReason;
	private Competitor lostCompetitor;
	private GainLostReason lostReason;
	private long nanNumber;
	private String remark;
	/**
	 * The two sales employees are held independently, so salesEmployee2 may be set while
	 * salesEmployee is null.
	 */
	private Employee salesEmployee;
	private Employee salesEmployee2;

	public ContractProductMiscellaneous(long id) {
		super(id);
	}

	public ContractProductMiscellaneous() {
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public ContractPurchaseOrder getContractPurchaseOrder() {
		return contractPurchaseOrder;
	}

	public ContractPurchaseOrderLine getContractPurchaseOrderLine() {
		return contractPurchaseOrderLine;
	}

	public String getCustomCode() {
		return customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public long getEanNumber() {
		return eanNumber;
	}

	public Competitor getGainCompetitor() {
		return gainCompetitor;
	}

	public GainLostReason getGainReason() {
		return gainReason;
	}

	public Competitor getLostCompetitor() {
		return lostCompetitor;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public long getNanNumber() {
		return nanNumber;
	}

	public String getRemark() {
		return remark;
	}

	public Employee getSalesEmployee() {
		return salesEmployee;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public boolean isCommissionPayable() {
		return commissionPayable;
	}

	public void setCommissionPayable(boolean commissionPayable) {
		this.commissionPayable = commissionPayable;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public void setEanNumber(long eanNumber) {
		this.eanNumber = eanNumber;
	}

	public void setGainCompetitor(Competitor gainCompetitor) {
		this.gainCompetitor = gainCompetitor;
	}

	public void setGainReason(GainLostReason gainReason) {
		this.gainReason = gainReason;
	}

	public void setLostCompetitor(Competitor lostCompetitor) {
		this.lostCompetitor = lostCompetitor;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public void setNanNumber(long nanNumber) {
		this.nanNumber = nanNumber;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSalesEmployee(Employee salesEmployee) {
		this.salesEmployee = salesEmployee;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public void setContractPurchaseOrderLine(ContractPurchaseOrderLine contractPurchaseOrderLine) {
		this.contractPurchaseOrderLine = contractPurchaseOrderLine;
	}
}
