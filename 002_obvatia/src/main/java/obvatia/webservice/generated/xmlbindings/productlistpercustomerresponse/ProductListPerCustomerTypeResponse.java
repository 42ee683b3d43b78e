/*
 * Holds the productListPerCustomerID entries of a ProductListPerCustomerTypeResponse XML root
 * element, which JAXB binds straight from the field.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerresponse;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ProductListPerCustomerTypeResponse")
public class ProductListPerCustomerTypeResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "productListPerCustomerID")
	private ArrayList productListPerCustomerID;

	/**
	 * Creates an empty list on the first call and then returns that same live list, so the result
	 * is never null and callers fill it by adding to it. The list is raw, so entries must be cast
	 * when read.
	 */
	public ArrayList getProductListPerCustomerID() {
		if (productListPerCustomerID == null) {
			productListPerCustomerID = new ArrayList();
		}
		return productListPerCustomerID;
	}
}
