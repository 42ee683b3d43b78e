package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Address extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;
	private String county;
	private long houseNr;
	private String houseNrExt;
	private String state;
	private String street;
	private String street2;
	private String zipCode;
	private String zipCodeNotNull;

	public Address(long p0) {
		super(p0);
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

	public void setCity(String p0) {
		this.city = p0;
	}

	public void setCounty(String p0) {
		this.county = p0;
	}

	public void setHouseNr(long p0) {
		this.houseNr = p0;
	}

	public void setHouseNrExt(String p0) {
		this.houseNrExt = p0;
	}

	public void setState(String p0) {
		this.state = p0;
	}

	public void setStreet(String p0) {
		this.street = p0;
	}

	public void setStreet2(String p0) {
		this.street2 = p0;
	}

	public void setZipCode(String p0) {
		this.zipCode = p0;
	}

	public void setZipCodeNotNull(String p0) {
		this.zipCodeNotNull = p0;
	}

}
