/*
 * A persistent line of an internet order: a product, a size, a finishing method and a quantity,
 * with a type byte, stock figures and links to delivery variations. HHTImportExport sets type 1
 * for count lines and fills only the product, size, finishing method and quantity.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

public class InternetOrderLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until it is set.
	 */
	private long deliveryVariationID;
	private PersistentObjectDesc finishingMethod;
	private boolean isFixedAmount;
	private int minStock;
	/**
	 * Boxed, so it can be null, unlike minStock and quantity, which default to 0.
	 */
	private Double normStockAmount;
	private Product product;
	private int quantity;
	/**
	 * Has a setter but no getter here.
	 */
	private DeliveryVariations secondaryDeliveryVar;
	private SizeDefinition sizeDefinition;
	/**
	 * Boxed like normStockAmount, so it can be null.
	 */
	private Integer standardDeliveryAmount;
	private int status;
	/**
	 * A byte; HHTImportExport stores 1 here for stock count lines.
	 */
	private byte type;

	public InternetOrderLine() {
	}

	public InternetOrderLine(long id) {
		super(id);
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public int getMinStock() {
		return minStock;
	}

	public Double getNormStockAmount() {
		return normStockAmount;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public Integer getStandardDeliveryAmount() {
		return standardDeliveryAmount;
	}

	public int getStatus() {
		return status;
	}

	public byte getType() {
		return type;
	}

	public boolean isFixedAmount() {
		return isFixedAmount;
	}

	public void setDeliveryVariationID(long deliveryVariationID) {
		this.deliveryVariationID = deliveryVariationID;
	}

	public void setFinishingMethod(PersistentObjectDesc finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setMinStock(int minStock) {
		this.minStock = minStock;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSecondaryDeliveryVar(DeliveryVariations secondaryDeliveryVar) {
		this.secondaryDeliveryVar = secondaryDeliveryVar;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStandardDeliveryAmount(Integer standardDeliveryAmount) {
		this.standardDeliveryAmount = standardDeliveryAmount;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public long getDeliveryVariationID() {
		return deliveryVariationID;
	}

	public void setFixedAmount(boolean isFixedAmount) {
		this.isFixedAmount = isFixedAmount;
	}

	public void setNormStockAmount(Double normStockAmount) {
		this.normStockAmount = normStockAmount;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
