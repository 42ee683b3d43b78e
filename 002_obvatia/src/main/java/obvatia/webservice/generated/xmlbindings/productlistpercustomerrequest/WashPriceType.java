/*
 * Describes one wash price for a given wash type from a start date, as a JAXB-bound value whose
 * fields are serialized directly in the order typeOfWash, washPrice, startDate.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.math.BigInteger;

import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStampType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A wash price of the product from its start date. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WashPriceType", propOrder = { "typeOfWash", "washPrice", "startDate" })
public class WashPriceType implements Serializable {

	private static final long serialVersionUID = 1L;

	// Null when the element is absent, unlike washPrice, which is primitive and defaults to 0.0.
	private BigInteger typeOfWash;
	private float washPrice;
	// May be null; JAXB then omits it when marshalling.
	private DateTimeStampType startDate;

	public BigInteger getTypeOfWash() {
		return typeOfWash;
	}

	public void setTypeOfWash(BigInteger typeOfWash) {
		this.typeOfWash = typeOfWash;
	}

	public float getWashPrice() {
		return washPrice;
	}

	public void setWashPrice(float washPrice) {
		this.washPrice = washPrice;
	}

	public DateTimeStampType getStartDate() {
		return startDate;
	}

	public void setStartDate(DateTimeStampType startDate) {
		this.startDate = startDate;
	}
}
