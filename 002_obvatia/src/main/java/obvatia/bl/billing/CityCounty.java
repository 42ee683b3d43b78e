/*
 * Data holder whose only logic is the rate lookup. That lookup hands the stored rate list, tax
 * type and date to TaxRate.getActiveRate and returns its result unchanged.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * A city or county tax authority of a customer (US taxes): its code, which a tax invoice line
 * carries, and its name.
 */
public class CityCounty extends PersistentObject {

	private String taxAuthorityCode;
	private String name;

	public CityCounty() {
		this(-1L);
	}

	public CityCounty(long id) {
		super(id);
	}

	public String getTaxAuthorityCode() {
		return taxAuthorityCode;
	}

	public void setTaxAuthorityCode(String taxAuthorityCode) {
		this.taxAuthorityCode = taxAuthorityCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** the tax rates per tax type, each valid from its start date */
	private ArrayList allTaxRates;

	public ArrayList getAllTaxRates() {
		return allTaxRates;
	}

	/**
	 * Keeps the list by reference without copying it, so later changes the caller makes to that
	 * list change the rates this object reports.
	 */
	public void setAllTaxRates(ArrayList allTaxRates) {
		this.allTaxRates = allTaxRates;
	}

	/** The percentage of the tax type active on the date (0 when none). */
	public double getActiveTaxRateValue(int taxType, Date date) {
		// Adds no check of its own; how a null list or a null date is handled is left to
		// TaxRate.getActiveRate.
		return TaxRate.getActiveRate(allTaxRates, taxType, date);
	}
}
