/*
 * A state with its code, whether tax is split on invoices, and its list of tax rates.
 * getActiveTaxRateValue leaves the choice of rate for a tax type and date to
 * TaxRate.getActiveRate.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class States extends PersistentObject {

	private String code;
	private boolean splitTaxOnInvoice;

	public States() {
		this(-1L);
	}

	public States(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public boolean isSplitTaxOnInvoice() {
		return splitTaxOnInvoice;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSplitTaxOnInvoice(boolean splitTaxOnInvoice) {
		this.splitTaxOnInvoice = splitTaxOnInvoice;
	}

	/** the tax rates per tax type, each valid from its start date */
	private ArrayList allTaxRates;

	public ArrayList getAllTaxRates() {
		return allTaxRates;
	}

	public void setAllTaxRates(ArrayList allTaxRates) {
		this.allTaxRates = allTaxRates;
	}

	/** The percentage of the tax type active on the date (0 when none). */
	public double getActiveTaxRateValue(int taxType, Date date) {
		// The stored list, null included, is passed on as it is. What a null or empty list yields
		// is decided by TaxRate.getActiveRate.
		return TaxRate.getActiveRate(allTaxRates, taxType, date);
	}
}
