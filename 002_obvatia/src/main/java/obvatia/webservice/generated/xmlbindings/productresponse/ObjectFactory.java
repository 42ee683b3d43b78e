/*
 * Registry from which JAXB creates the product response types, including the five classes nested
 * in ProductType. Each method returns a new instance with default field values.
 */
package obvatia.webservice.generated.xmlbindings.productresponse;

import obvatia.exceptions.ServerArchipelException;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public FinishingMethodType createFinishingMethodType() {
		return new FinishingMethodType();
	}

	public ProductResponse createProductResponse() {
		return new ProductResponse();
	}

	public ProductType createProductType() {
		return new ProductType();
	}

	/**
	 * The nested types are built with their outer class name. They are static members, so no
	 * ProductType instance is needed.
	 */
	public ProductType.EmblemSpecification createProductTypeEmblemSpecification() {
		return new ProductType.EmblemSpecification();
	}

	public ProductType.ImageType createProductTypeImageType() {
		return new ProductType.ImageType();
	}

	public ProductType.PackContentsType createProductTypePackContentsType() {
		return new ProductType.PackContentsType();
	}

	public ProductType.ProductFinMethodType createProductTypeProductFinMethodType() {
		return new ProductType.ProductFinMethodType();
	}

	public ProductType.ProductSizeType createProductTypeProductSizeType() {
		return new ProductType.ProductSizeType();
	}

	public SizeDefinitionType createSizeDefinitionType() {
		return new SizeDefinitionType();
	}
}
