/*
 * Ties one SizeDefinition to an AggSupplierProduct, with an active-from date and its own order and
 * price terms levels. Because it holds its own levels, a size can carry values that differ from
 * its product's.
 */
package obvatia.bl.product;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class AggSupplierProductSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private AggSupplierProduct aggSupplierProduct;
	/**
	 * Null until set; a java.sql.Date, so it maps straight to a SQL DATE value.
	 */
	private Date dateActive;
	/**
	 * The same kind of level as on AggSupplierProduct, stored without a range check and 0 until
	 * set.
	 */
	private int orderTermsLevel;
	private int priceTermsLevel;
	private SizeDefinition size;

	public AggSupplierProductSize(long id) {
		super(id);
	}

	public AggSupplierProductSize() {
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setAggSupplierProduct(AggSupplierProduct aggSupplierProduct) {
		this.aggSupplierProduct = aggSupplierProduct;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setOrderTermsLevel(int orderTermsLevel) {
		this.orderTermsLevel = orderTermsLevel;
	}

	public void setPriceTermsLevel(int priceTermsLevel) {
		this.priceTermsLevel = priceTermsLevel;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public AggSupplierProduct getAggSupplierProduct() {
		return aggSupplierProduct;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public int getOrderTermsLevel() {
		return orderTermsLevel;
	}

	public int getPriceTermsLevel() {
		return priceTermsLevel;
	}

}
