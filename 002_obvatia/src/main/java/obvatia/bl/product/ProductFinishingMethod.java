package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.webservice.WebServiceTransaction;
import obvatia.bl.PersistentObject;

public class ProductFinishingMethod extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private Product product;
	private WebServiceTransaction webServiceTransaction;

	public ProductFinishingMethod(long p0) {
		super(p0);
	}

	public ProductFinishingMethod() {
	}

	public String getCode() {
		return code;
	}

	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setProduct(Product p0) {
		this.product = p0;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public Product getProduct() {
		return product;
	}

}
