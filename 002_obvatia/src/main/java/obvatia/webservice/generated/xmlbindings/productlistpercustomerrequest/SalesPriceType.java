/*
 * Pairs a sales price with its effective start date for JAXB, which binds the two fields directly
 * and emits salesPrice before startDate.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;

import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStampType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A sales price of the product from its start date. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SalesPriceType", propOrder = { "salesPrice", "startDate" })
public class SalesPriceType implements Serializable {

	private static final long serialVersionUID = 1L;

	// Defaults to 0.0 when the element is missing, so a zero here may mean either a real zero
	// price or no value.
	private float salesPrice;
	private DateTimeStampType startDate;

	public float getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(float salesPrice) {
		this.salesPrice = salesPrice;
	}

	public DateTimeStampType getStartDate() {
		return startDate;
	}

	public void setStartDate(DateTimeStampType startDate) {
		this.startDate = startDate;
	}
}
