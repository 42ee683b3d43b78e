/*
 * Holds a country record, identified through PersistentObject, with its code and default Currency;
 * the Currency is kept by reference, so changes made to that object show through every country
 * that holds it.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Country extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private Currency defaultCurrency;

	public Country(long id) {
		super(id);
	}

	public Country() {
	}

	public String getCode() {
		return code;
	}

	public Currency getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDefaultCurrency(Currency defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

}
