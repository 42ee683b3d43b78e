/*
 * Describes a reason code: its code string, flags telling whether it applies to garments, linen, a
 * main order or a first issue, and settings for charging residual value, residual insurance and
 * prep charges, plus an inventory trigger and an invoice category. Descriptions in several
 * languages come in as one list through setAllDescriptions, and getDescription picks the one for a
 * given language. No getter hands out the list itself.
 */
package obvatia.bl.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

import java.io.Serializable;
import java.util.ArrayList;

public class ReasonCode extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the caller's list itself, not a copy, so later changes to that list show up in
	 * getDescription; null until setAllDescriptions runs.
	 */
	private ArrayList<DescriptionObject> allDescriptions;
	private int chargeResidualInsurance;
	private String code;
	private int inventoryTrigger;
	/**
	 * An Integer, unlike the other numbers here, so it can be null, whereas the int fields default
	 * to 0.
	 */
	private Integer invoiceCategory;
	private boolean isAllowPrepCharges;
	private boolean isChargeResidualValue;
	private boolean isFirstIssue;
	private boolean isGarmentReason;
	private boolean isLinenReason;
	private boolean isReasonForMainOrder;

	public ReasonCode() {
	}

	public ReasonCode(long id) {
		super(id);
	}

	public int getChargeResidualInsurance() {
		return chargeResidualInsurance;
	}

	public String getCode() {
		return code;
	}

	/** The description in the language, or null. */
	public DescriptionObject getDescription(Language language) {
		// A missing list and a missing language both give null, the same result as finding no
		// match.
		if (allDescriptions == null || language == null) {
			return null;
		}
		for (DescriptionObject description : allDescriptions) {
			// Matches on language id rather than object identity. Descriptions without a language
			// are skipped, and if the list holds several for one language the first wins.
			if (description.getLanguage() != null && description.getLanguage().getID() == language.getID()) {
				return description;
			}
		}
		return null;
	}

	public int getInventoryTrigger() {
		return inventoryTrigger;
	}

	public Integer getInvoiceCategory() {
		return invoiceCategory;
	}

	public boolean isAllowPrepCharges() {
		return isAllowPrepCharges;
	}

	public boolean isChargeResidualValue() {
		return isChargeResidualValue;
	}

	public boolean isFirstIssue() {
		return isFirstIssue;
	}

	public boolean isGarmentReason() {
		return isGarmentReason;
	}

	public boolean isLinenReason() {
		return isLinenReason;
	}

	public boolean isReasonForMainOrder() {
		return isReasonForMainOrder;
	}

	public void setChargeResidualInsurance(int chargeResidualInsurance) {
		this.chargeResidualInsurance = chargeResidualInsurance;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setInventoryTrigger(int inventoryTrigger) {
		this.inventoryTrigger = inventoryTrigger;
	}

	public void setInvoiceCategory(Integer invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}

	public void setAllowPrepCharges(boolean AllowPrepCharges) {
		this.isAllowPrepCharges = AllowPrepCharges;
	}

	public void setChargeResidualValue(boolean ChargeResidualValue) {
		this.isChargeResidualValue = ChargeResidualValue;
	}

	public void setFirstIssue(boolean FirstIssue) {
		this.isFirstIssue = FirstIssue;
	}

	public void setGarmentReason(boolean GarmentReason) {
		this.isGarmentReason = GarmentReason;
	}

	public void setLinenReason(boolean LinenReason) {
		this.isLinenReason = LinenReason;
	}

	public void setReasonForMainOrder(boolean ReasonForMainOrder) {
		this.isReasonForMainOrder = ReasonForMainOrder;
	}

	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}
}
