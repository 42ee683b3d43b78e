/*
 * Root of a product request, holding three lists that JAXB fills from, and writes to, child
 * elements named after the fields. No setters exist, so the getters are the only way in.
 */
package obvatia.webservice.generated.xmlbindings.productrequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The request that adds, changes or asks for products with their size definitions and finishing methods. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ProductRequest")
public class ProductRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<SizeDefinitionRequestType> sizeDefinition;
	private List<FinishingMethodRequestType> finishingMethod;
	private List<ProductRequestType> product;

	/**
	 * Creates the list on the first call and then returns the same live list, so callers never see
	 * null and add entries to it directly. The other two getters work the same way.
	 */
	public List<SizeDefinitionRequestType> getSizeDefinition() {
		if (sizeDefinition == null) {
			sizeDefinition = new ArrayList<SizeDefinitionRequestType>();
		}
		return sizeDefinition;
	}

	public List<FinishingMethodRequestType> getFinishingMethod() {
		if (finishingMethod == null) {
			finishingMethod = new ArrayList<FinishingMethodRequestType>();
		}
		return finishingMethod;
	}

	public List<ProductRequestType> getProduct() {
		if (product == null) {
			product = new ArrayList<ProductRequestType>();
		}
		return product;
	}
}
