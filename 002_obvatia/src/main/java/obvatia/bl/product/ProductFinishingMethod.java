/*
 * Holds a finishing method as it applies to one product, adding the product and a web-service
 * transaction to what FinishingMethod keeps; the accessors only store and return them, with no
 * check.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.webservice.WebServiceTransaction;

public class ProductFinishingMethod extends FinishingMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;
	private WebServiceTransaction webServiceTransaction;

	public ProductFinishingMethod(long id) {
		super(id);
	}

	public ProductFinishingMethod() {
	}

	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public Product getProduct() {
		return product;
	}

}
