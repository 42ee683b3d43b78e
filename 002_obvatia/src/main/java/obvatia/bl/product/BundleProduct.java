/*
 * Collects, for one product of a bundle, the sizes and finishing methods it can come in, in the
 * order they are added.
 */
package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

/** A product offered in a bundle (a pack or a single product) with the size and finishing method it comes in; its texts per language are PersistentObjectDesc's. */
public class BundleProduct extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start empty, so the add methods never meet null; they accept duplicate and null
	 * entries alike.
	 */
	private ArrayList<ProductFinishingMethod> allProductFinishingMethods = new ArrayList<ProductFinishingMethod>();
	private ArrayList<ProductSize> allProductSizes = new ArrayList<ProductSize>();
	private boolean pack;
	private String shortDescription;

	public BundleProduct(long productID) {
		super(productID);
	}

	public BundleProduct() {
	}

	public void addProductFinishingMethod(ProductFinishingMethod productFinishingMethod) {
		allProductFinishingMethods.add(productFinishingMethod);
	}

	public void addProductSize(ProductSize productSize) {
		allProductSizes.add(productSize);
	}

	/**
	 * Returns the live list, so changes the caller makes show up in this product.
	 */
	public ArrayList<ProductSize> getAllProductSizes() {
		return allProductSizes;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	/**
	 * Tells a pack from a single product; false until set.
	 */
	public boolean isPack() {
		return pack;
	}

	public void setPack(boolean pack) {
		this.pack = pack;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

}
