package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;

public class ContractProductMiscellaneous extends ContractProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean commissionPayable;
	private int compliancyRule;
	private ContractPurchaseOrder contractPurchaseOrder;
	private ContractPurchaseOrderLine contractPurchaseOrderLine;
	private String customCode;
	private String customDescription;
	private long eanNumber;
	private Competitor gainCompetitor;
	private GainLostReason gainReason;
	private Competitor lostCompetitor;
	private GainLostReason lostReason;
	private long nanNumber;
	private String remark;
	private Employee salesEmployee;
	private Employee salesEmployee2;

	public ContractProductMiscellaneous(long p0) {
		super(p0);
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

	public void setCommissionPayable(boolean p0) {
		this.commissionPayable = p0;
	}

	public void setCompliancyRule(int p0) {
		this.compliancyRule = p0;
	}

	public void setCustomCode(String p0) {
		this.customCode = p0;
	}

	public void setCustomDescription(String p0) {
		this.customDescription = p0;
	}

	public void setEanNumber(long p0) {
		this.eanNumber = p0;
	}

	public void setGainCompetitor(Competitor p0) {
		this.gainCompetitor = p0;
	}

	public void setGainReason(GainLostReason p0) {
		this.gainReason = p0;
	}

	public void setLostCompetitor(Competitor p0) {
		this.lostCompetitor = p0;
	}

	public void setLostReason(GainLostReason p0) {
		this.lostReason = p0;
	}

	public void setNanNumber(long p0) {
		this.nanNumber = p0;
	}

	public void setRemark(String p0) {
		this.remark = p0;
	}

	public void setSalesEmployee(Employee p0) {
		this.salesEmployee = p0;
	}

	public void setSalesEmployee2(Employee p0) {
		this.salesEmployee2 = p0;
	}

}
