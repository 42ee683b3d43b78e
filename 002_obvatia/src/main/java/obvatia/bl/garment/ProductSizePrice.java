/*
 * A price for one product and size definition, stored as raw ids rather than linked objects. Only
 * getters are declared, so values come only from the three-argument constructor, which passes no
 * id on. The other constructors leave the price and both ids 0.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ProductSizePrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;
	private long product_ID;
	private long sizeDefinition_ID;

	public ProductSizePrice() {
	}

	public ProductSizePrice(long id) {
		super(id);
	}

	public ProductSizePrice(long product_ID, long sizeDefinition_ID, double price) {
		this.product_ID = product_ID;
		this.sizeDefinition_ID = sizeDefinition_ID;
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

	public long getProduct_ID() {
		return product_ID;
	}

	public long getSizeDefinition_ID() {
		return sizeDefinition_ID;
	}
}
