package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.webservice.WebServiceTransaction;
import obvatia.bl.PersistentObject;

public class ProductFinishingMethod extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private Product product;
	private WebServiceTransaction webServiceTransaction;

	public ProductFinishingMethod(long id) {
		super(id);
	}

	public ProductFinishingMethod() {
	}

	public String getCode() {
		return code;
	}

	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Product getProduct() {
		return product;
	}

}
