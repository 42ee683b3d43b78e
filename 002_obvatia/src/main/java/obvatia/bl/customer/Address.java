/*
 * A persistent postal address made of plain fields, read and set one by one; no formatting or
 * checking is done here.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Address extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;
	private String county;
	/**
	 * A long, so an unset house number reads as 0; houseNrExt is a separate String.
	 */
	private long houseNr;
	private String houseNrExt;
	private String state;
	private String street;
	/**
	 * street and street2 are independent fields; nothing joins them here.
	 */
	private String street2;
	private String zipCode;
	/**
	 * zipCodeNotNull has a setter but no getter in this class, and setZipCode does not touch it,
	 * so the two can differ.
	 */
	private String zipCodeNotNull;

	public Address(long id) {
		super(id);
	}

	public Address() {
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public long getHouseNr() {
		return houseNr;
	}

	public String getHouseNrExt() {
		return houseNrExt;
	}

	public String getState() {
		return state;
	}

	public String getStreet() {
		return street;
	}

	public String getStreet2() {
		return street2;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setHouseNr(long houseNr) {
		this.houseNr = houseNr;
	}

	public void setHouseNrExt(String houseNrExt) {
		this.houseNrExt = houseNrExt;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setZipCodeNotNull(String zipCodeNotNull) {
		this.zipCodeNotNull = zipCodeNotNull;
	}

}
