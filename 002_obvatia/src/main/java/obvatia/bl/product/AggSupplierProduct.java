/*
 * Describes a product as a supplier offers it: its code, description, supplier and size type, plus
 * an order terms level and a price terms level.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class AggSupplierProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * These are plain ints stored as given; nothing here keeps them within the levels 1 to 4 that
	 * the terms classes use.
	 */
	private int orderTermsLevel;
	private int priceTermsLevel;
	/**
	 * AggSupplierProductSize rows point back to this product, each with one SizeDefinition of its
	 * own.
	 */
	private SizeType sizeType;
	private Supplier supplier;

	public AggSupplierProduct(long id) {
		super(id);
	}

	public AggSupplierProduct() {
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public int getOrderTermsLevel() {
		return orderTermsLevel;
	}

	public int getPriceTermsLevel() {
		return priceTermsLevel;
	}

	public SizeType getSizeType() {
		return sizeType;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOrderTermsLevel(int orderTermsLevel) {
		this.orderTermsLevel = orderTermsLevel;
	}

	public void setPriceTermsLevel(int priceTermsLevel) {
		this.priceTermsLevel = priceTermsLevel;
	}

	public void setSizeType(SizeType sizeType) {
		this.sizeType = sizeType;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

}
