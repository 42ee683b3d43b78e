/*
 * Root of a product response. It has six lists mapped to child elements: finishing methods,
 * products and size definitions, each paired with a list of IDs.
 */
package obvatia.webservice.generated.xmlbindings.productresponse;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ProductResponse")
public class ProductResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every list is created together with the object, so the getters never return null. They hand
	 * out the live list, and callers fill it by adding to it.
	 */
	@XmlElement(name = "finishingMethod")
	private ArrayList finishingMethod = new ArrayList();
	@XmlElement(name = "finishingMethodID")
	private ArrayList finishingMethodID = new ArrayList();
	@XmlElement(name = "product")
	private ArrayList product = new ArrayList();
	@XmlElement(name = "productID")
	private ArrayList productID = new ArrayList();
	@XmlElement(name = "sizeDefinition")
	private ArrayList sizeDefinition = new ArrayList();
	@XmlElement(name = "sizeDefinitionID")
	private ArrayList sizeDefinitionID = new ArrayList();

	/**
	 * All lists are raw, so the code fixes no element type. Any object may be added, and readers
	 * must cast.
	 */
	public ArrayList getFinishingMethod() {
		return finishingMethod;
	}

	public ArrayList getFinishingMethodID() {
		return finishingMethodID;
	}

	public ArrayList getProduct() {
		return product;
	}

	public ArrayList getProductID() {
		return productID;
	}

	public ArrayList getSizeDefinition() {
		return sizeDefinition;
	}

	public ArrayList getSizeDefinitionID() {
		return sizeDefinitionID;
	}
}
