/*
 * Adds billing settings to a contract product: seasonal rent and its season type, a residual value
 * scheme, invoice display and replacement delivery flags, and a group of src-prefixed charge
 * settings. The contract, product and period data come from ContractProduct. Fields are plain
 * storage with no validation and no derived values.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;

public class ContractProductAddBilling extends ContractProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean chargeWashInactiveSeason;
	/**
	 * Each ContractProduct subclass declares its own compliancyRule, so the value lives in the
	 * concrete type and cannot be reached through a ContractProduct reference.
	 */
	private int compliancyRule;
	private boolean deliverReplacementQty;
	/**
	 * Typed as Object, so any value is accepted and a reader must know the actual type and cast to
	 * it; the default is null, not false.
	 */
	private Object resetRVUponReissue;
	private ResidualValueScheme residualValueScheme;
	private SeasonType seasonType;
	private int seasonalRent;
	private boolean showFOCRentOnInvoice;
	private int srcChargeRent;
	/**
	 * The src fields are independent: none is computed from another, and no percentage is
	 * range-checked, so values below 0 or above 100 are stored as given.
	 */
	private int srcFrequency;
	private int srcMethod;
	private int srcPercentageBilledQty;
	/**
	 * Unlike the other src percentages this one is a float, so it can hold fractions such as 12.5,
	 * with float precision of about seven significant digits.
	 */
	private float srcPercentageInventory;
	private int srcPercentageSoilCount;

	public ContractProductAddBilling(long id) {
		super(id);
	}

	public ContractProductAddBilling() {
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public Object getResetRVUponReissue() {
		return resetRVUponReissue;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public SeasonType getSeasonType() {
		return seasonType;
	}

	public int getSeasonalRent() {
		return seasonalRent;
	}

	public int getSrcChargeRent() {
		return srcChargeRent;
	}

	public int getSrcFrequency() {
		return srcFrequency;
	}

	public int getSrcMethod() {
		return srcMethod;
	}

	public int getSrcPercentageBilledQty() {
		return srcPercentageBilledQty;
	}

	public float getSrcPercentageInventory() {
		return srcPercentageInventory;
	}

	public int getSrcPercentageSoilCount() {
		return srcPercentageSoilCount;
	}

	public boolean isChargeWashInactiveSeason() {
		return chargeWashInactiveSeason;
	}

	public boolean isDeliverReplacementQty() {
		return deliverReplacementQty;
	}

	public boolean isShowFOCRentOnInvoice() {
		return showFOCRentOnInvoice;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public void setChargeWashInactiveSeason(boolean chargeWashInactiveSeason) {
		this.chargeWashInactiveSeason = chargeWashInactiveSeason;
	}

	public void setDeliverReplacementQty(boolean deliverReplacementQty) {
		this.deliverReplacementQty = deliverReplacementQty;
	}

	public void setResetRVUponReissue(Object resetRVUponReissue) {
		this.resetRVUponReissue = resetRVUponReissue;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

	public void setSeasonalRent(int seasonalRent) {
		this.seasonalRent = seasonalRent;
	}

	public void setShowFOCRentOnInvoice(boolean showFOCRentOnInvoice) {
		this.showFOCRentOnInvoice = showFOCRentOnInvoice;
	}

	public void setSrcChargeRent(int srcChargeRent) {
		this.srcChargeRent = srcChargeRent;
	}

	public void setSrcFrequency(int srcFrequency) {
		this.srcFrequency = srcFrequency;
	}

	public void setSrcMethod(int srcMethod) {
		this.srcMethod = srcMethod;
	}

	public void setSrcPercentageBilledQty(int srcPercentageBilledQty) {
		this.srcPercentageBilledQty = srcPercentageBilledQty;
	}

	public void setSrcPercentageInventory(float srcPercentageInventory) {
		this.srcPercentageInventory = srcPercentageInventory;
	}

	public void setSrcPercentageSoilCount(int srcPercentageSoilCount) {
		this.srcPercentageSoilCount = srcPercentageSoilCount;
	}

}
