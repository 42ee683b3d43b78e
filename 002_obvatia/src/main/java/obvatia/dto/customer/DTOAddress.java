/*
 * Holds a street address in five strings, set only through the five-argument constructor; the
 * no-argument one leaves them all null, and no getters are declared.
 */
package obvatia.dto.customer;

import java.io.Serializable;

public class DTOAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	public DTOAddress() {
	}

	private String street;
	private String houseNumber;
	private String zipCode;
	private String city;
	private String countryCode;

	public DTOAddress(String street, String houseNumber, String zipCode, String city, String countryCode) {
		this.street = street;
		this.houseNumber = houseNumber;
		this.zipCode = zipCode;
		this.city = city;
		this.countryCode = countryCode;
	}

}
