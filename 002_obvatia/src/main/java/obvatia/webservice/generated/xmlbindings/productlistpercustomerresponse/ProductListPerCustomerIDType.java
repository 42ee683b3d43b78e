/*
 * Couples a product list per customer with its numeric ID for XML through JAXB, which reads both
 * fields directly, so the class needs only setters to be populated.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerresponse;

import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductListPerCustomerType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProductListPerCustomerIDType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "productListPerCustomer")
	private ProductListPerCustomerType productListPerCustomer;
	/**
	 * A primitive long, so an unset ID marshals as 0 rather than being omitted.
	 */
	@XmlElement(name = "productListPerCustomerID")
	private long productListPerCustomerID;

	public void setProductListPerCustomer(ProductListPerCustomerType productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}
}
