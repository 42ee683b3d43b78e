/*
 * Carries a wash discount percentage and the date it takes effect, bound by JAXB through its
 * fields rather than its accessors, with washDiscount written before startDate.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;

import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStampType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A wash discount (percent) of the product from its start date. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WashDiscountType", propOrder = { "washDiscount", "startDate" })
public class WashDiscountType implements Serializable {

	private static final long serialVersionUID = 1L;

	// A missing element yields 0.0, which cannot be told apart from an explicit zero discount;
	// startDate instead stays null and is left out on output.
	private float washDiscount;
	private DateTimeStampType startDate;

	public float getWashDiscount() {
		return washDiscount;
	}

	public void setWashDiscount(float washDiscount) {
		this.washDiscount = washDiscount;
	}

	public DateTimeStampType getStartDate() {
		return startDate;
	}

	public void setStartDate(DateTimeStampType startDate) {
		this.startDate = startDate;
	}
}
