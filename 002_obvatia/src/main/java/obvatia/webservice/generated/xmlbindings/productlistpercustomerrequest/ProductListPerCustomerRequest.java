/*
 * Root element of a product list request. Its anonymous type, marked by the empty XmlType name,
 * has one repeated productListPerCustomer element for each product of a customer.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** The request body: the products of customers' product lists to add, update or retrieve. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "productListPerCustomer" })
@XmlRootElement(name = "ProductListPerCustomerRequest")
public class ProductListPerCustomerRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ProductListPerCustomerType> productListPerCustomer;

	// Creates the list on the first call and returns it live, so a request without entries gives
	// an empty list and never null.
	public List<ProductListPerCustomerType> getProductListPerCustomer() {
		if (productListPerCustomer == null) {
			productListPerCustomer = new ArrayList<ProductListPerCustomerType>();
		}
		return productListPerCustomer;
	}
}
