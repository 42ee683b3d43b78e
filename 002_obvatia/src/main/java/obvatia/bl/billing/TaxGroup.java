/*
 * Holds a tax group with its code, description, country and list of tax rates. It answers which
 * percentage applies on a date by passing that list to TaxRate.getActiveRate.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;

public class TaxGroup extends PersistentObject {

	private boolean active;
	private String code;
	private Country country;
	private String description;

	/**
	 * Passes -1 as the id to PersistentObject.
	 */
	public TaxGroup() {
		this(-1L);
	}

	public TaxGroup(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Country getCountry() {
		return country;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}



	public void setCountry(Country country) {
		this.country = country;
	}

	/** the tax group's rates, each valid from its start date */
	private ArrayList allTaxRates;

	public ArrayList getAllTaxRates() {
		return allTaxRates;
	}

	/**
	 * The list is stored by reference. Its elements must be TaxRate objects, because
	 * getActiveTaxRate casts each one.
	 */
	public void setAllTaxRates(ArrayList allTaxRates) {
		this.allTaxRates = allTaxRates;
	}

	/** The tax group's percentage active on the date (0 when none). */
	public double getActiveTaxRate(Date date) {
		// Passing -1 means every tax type counts, so the latest rate that has started by the date
		// wins whatever its type. A null list, or no rate started yet, gives 0.
		return TaxRate.getActiveRate(allTaxRates, -1, date);
	}
}
