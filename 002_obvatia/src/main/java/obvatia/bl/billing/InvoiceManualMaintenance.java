package obvatia.bl.billing;

import obvatia.bl.customer.Currency;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * What the billing service needs when a user changes an invoice by hand (a manual or credit
 * invoice): the plant's settings and invoice line types as the generators read them, and the
 * currencies that an invoice in the customer's own currency is converted between.
 */
@Service
@Scope("prototype")
public class InvoiceManualMaintenance extends AbstractInvoiceGenerator_OldMechanism {

	/** the customer's invoice currency and the currency of the plant's country, for an invoice in another currency */
	private Currency customerInvoiceCurrency;
	private Currency plantCountryCurrency;

	/** Reads the settings and the plant's invoice line types again, as a run starts. */
	public void refreshDBInfoForManualIH() throws ServerArchipelException {
		initializeDelegates();
		initializeGeneralData(null, null, false);
	}

	/** As refreshDBInfoForManualIH, for an invoice of the customer: also its taxable country. */
	public void refreshDBInfoForManualIH(long customerID) throws ServerArchipelException {
		refreshDBInfoForManualIH();
		refreshTaxableCountry(customerID);
	}

	/** Reads the taxable country again, which the customer's invoice is taxed for. */
	public void refreshTaxableCountry(long customerID) throws ServerArchipelException {
		taxableCountry = pdCountry.getTaxableCountry();
	}

	public boolean isSettlementActive() {
		return settlementActive;
	}

	/** Whether the plant has the minimum invoice amount line type (17). */
	public boolean isMinInvAmountInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(17);
	}

	/** Whether the plant has the special charge line type (16). */
	public boolean isSpecialChargeInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(16);
	}

	/** Whether the plant has the tax line type (18). */
	public boolean isTaxInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(18);
	}

	public void setCustomerInvoiceCurrency(Currency customerInvoiceCurrency) {
		this.customerInvoiceCurrency = customerInvoiceCurrency;
	}

	public void setPlantCountryCurrency(Currency plantCountryCurrency) {
		this.plantCountryCurrency = plantCountryCurrency;
	}
}
