package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class BundleProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<ProductSize> allProductSizes;
	private String code;
	private boolean pack;
	private String shortDescription;

	public BundleProduct(long productID) {
		super(productID);
	}

	public BundleProduct() {
	}

	public void addDescription(DescriptionObject dob) {
		throw new UnsupportedOperationException("BundleProduct.addDescription");
	}

	public void addProductFinishingMethod(ProductFinishingMethod productFinishingMethod) {
		throw new UnsupportedOperationException("BundleProduct.addProductFinishingMethod");
	}

	public void addProductSize(ProductSize productSize) {
		throw new UnsupportedOperationException("BundleProduct.addProductSize");
	}

	public ArrayList<ProductSize> getAllProductSizes() {
		return allProductSizes;
	}

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language currentLanguage) {
		throw new UnsupportedOperationException("BundleProduct.getDescription");
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public boolean isPack() {
		return pack;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPack(boolean pack) {
		this.pack = pack;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

}
