/*
 * A plain value bound field by field. Its accessors read and replace single fields with no checks.
 */
package obvatia.webservice.generated.xmlbindings.standarddeliveriesresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** One standard delivery line: the customer product it delivers, where, and its fixed rent quantity. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StandardDeliveryLineType")
public class StandardDeliveryLineType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so an unset ID is 0 and marshals the same as an explicit 0.
	 */
	private long productListPerCustomerID;
	private String location;
	/**
	 * An int with no range check, so a negative quantity is stored and written as given. When
	 * unset it is 0.
	 */
	private int fixedRentQuantity;

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getFixedRentQuantity() {
		return fixedRentQuantity;
	}

	public void setFixedRentQuantity(int fixedRentQuantity) {
		this.fixedRentQuantity = fixedRentQuantity;
	}
}
