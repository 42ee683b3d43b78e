package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ProductListPerCustomerRequest")
public class ProductListPerCustomerRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "productListPerCustomer")
	private List productListPerCustomer;

	public List getProductListPerCustomer() {
		return productListPerCustomer;
	}
}
