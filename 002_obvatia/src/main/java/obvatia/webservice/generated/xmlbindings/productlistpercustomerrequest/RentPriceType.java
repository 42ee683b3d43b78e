/*
 * Holds one rent price line with its rent type, weekly change count, invoice frequency and
 * effective start date, bound to XML by JAXB. Fields are read and written directly, and elements
 * appear in the propOrder sequence, so renaming a field must be matched in that list.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.math.BigInteger;

import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStampType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A rent price of the product from its start date. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentPriceType", propOrder = { "typeOfRent", "changesPerWeek", "invoiceFrequencyNumber", "rentPrice", "startDate" })
public class RentPriceType implements Serializable {

	private static final long serialVersionUID = 1L;

	// The three BigInteger fields stay null when their elements are absent, whereas rentPrice
	// falls back to 0.0.
	private BigInteger typeOfRent;
	private BigInteger changesPerWeek;
	private BigInteger invoiceFrequencyNumber;
	private float rentPrice;
	// Setting startDate to null makes JAXB omit the element when marshalling.
	private DateTimeStampType startDate;

	public BigInteger getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(BigInteger typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public BigInteger getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(BigInteger changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public BigInteger getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(BigInteger invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public float getRentPrice() {
		return rentPrice;
	}

	public void setRentPrice(float rentPrice) {
		this.rentPrice = rentPrice;
	}

	public DateTimeStampType getStartDate() {
		return startDate;
	}

	public void setStartDate(DateTimeStampType startDate) {
		this.startDate = startDate;
	}
}
