package obvatia.webservice.generated.xmlbindings.productresponse;

import obvatia.exceptions.ServerArchipelException;

import javax.xml.bind.annotation.XmlRegistry;

import ProductType.EmblemSpecification;
import ProductType.ImageType;
import ProductType.PackContentsType;
import ProductType.ProductFinMethodType;
import ProductType.ProductSizeType;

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

	public EmblemSpecification createProductTypeEmblemSpecification() {
		return new EmblemSpecification();
	}

	public ImageType createProductTypeImageType() {
		return new ImageType();
	}

	public PackContentsType createProductTypePackContentsType() {
		return new PackContentsType();
	}

	public ProductFinMethodType createProductTypeProductFinMethodType() {
		return new ProductFinMethodType();
	}

	public ProductSizeType createProductTypeProductSizeType() {
		return new ProductSizeType();
	}

	public SizeDefinitionType createSizeDefinitionType() {
		return new SizeDefinitionType();
	}
}
