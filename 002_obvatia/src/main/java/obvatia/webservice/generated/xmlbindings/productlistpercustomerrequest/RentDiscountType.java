/*
 * Holds one rent discount percentage together with the date from which it applies, as a JAXB-bound
 * XML value. JAXB reads and writes the two fields directly and emits rentDiscount before
 * startDate, as propOrder fixes.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;

import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStampType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A rent discount (percent) of the product from its start date. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentDiscountType", propOrder = { "rentDiscount", "startDate" })
public class RentDiscountType implements Serializable {

	private static final long serialVersionUID = 1L;

	// A primitive float, so a missing element leaves it at 0.0, and an absent discount cannot be
	// told apart from a zero discount.
	private float rentDiscount;
	private DateTimeStampType startDate;

	public float getRentDiscount() {
		return rentDiscount;
	}

	public void setRentDiscount(float rentDiscount) {
		this.rentDiscount = rentDiscount;
	}

	public DateTimeStampType getStartDate() {
		return startDate;
	}

	public void setStartDate(DateTimeStampType startDate) {
		this.startDate = startDate;
	}
}
