/*
 * Ties a product and size in a stock room to a default supplier, as four plain references set one
 * by one. Nothing here checks that they are set or unique per combination, so each getter returns
 * null until its setter has run.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

import java.io.Serializable;

public class ProductPerStock extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Supplier defaultSupplier;
	private Product product;
	private SizeDefinition sizeDefinition;
	private StockRoom stockRoom;

	public ProductPerStock() {
	}

	public ProductPerStock(long id) {
		super(id);
	}

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}
}
