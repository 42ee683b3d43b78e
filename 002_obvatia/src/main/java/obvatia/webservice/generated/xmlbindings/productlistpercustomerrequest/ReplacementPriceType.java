/*
 * Pairs a replacement price with the date from which it applies, as a JAXB-bound value whose
 * fields are accessed directly and written in propOrder order: the price first, then startDate.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;

import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStampType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A replacement price of the product from its start date. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplacementPriceType", propOrder = { "replacementPrice", "startDate" })
public class ReplacementPriceType implements Serializable {

	private static final long serialVersionUID = 1L;

	// Primitive float: an absent element leaves 0.0, and the amount is held with float precision.
	private float replacementPrice;
	private DateTimeStampType startDate;

	public float getReplacementPrice() {
		return replacementPrice;
	}

	public void setReplacementPrice(float replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public DateTimeStampType getStartDate() {
		return startDate;
	}

	public void setStartDate(DateTimeStampType startDate) {
		this.startDate = startDate;
	}
}
