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

	public BundleProduct(long p0) {
		super(p0);
	}

	public BundleProduct() {
	}

	public void addDescription(DescriptionObject p0) {
		throw new UnsupportedOperationException("BundleProduct.addDescription");
	}

	public void addProductFinishingMethod(ProductFinishingMethod p0) {
		throw new UnsupportedOperationException("BundleProduct.addProductFinishingMethod");
	}

	public void addProductSize(ProductSize p0) {
		throw new UnsupportedOperationException("BundleProduct.addProductSize");
	}

	public ArrayList<ProductSize> getAllProductSizes() {
		return allProductSizes;
	}

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language p0) {
		throw new UnsupportedOperationException("BundleProduct.getDescription");
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public boolean isPack() {
		return pack;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setPack(boolean p0) {
		this.pack = p0;
	}

	public void setShortDescription(String p0) {
		this.shortDescription = p0;
	}

}
