/*
 * Records one budget movement for a WearerEmployment and a Product: budget, reserved amount and
 * its adjustment, origin, date and a work order number, each stored as given.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

import java.io.Serializable;
import java.sql.Date;

public class WearerBudgetTransaction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * actualBudget is an int while actualReserved and reservedAdjustment are doubles, and none of
	 * them is derived from the others here.
	 */
	private int actualBudget;
	private double actualReserved;
	/**
	 * A byte, so only -128 to 127 fit; a wider int must be cast and wraps outside that range, so
	 * 200 becomes -56.
	 */
	private byte origin;
	private Product product;
	private double reservedAdjustment;
	private Date transactionDate;
	private WearerEmployment wearerEmployment;
	/**
	 * An int, narrower than the long linkNumber on StockTransaction.
	 */
	private int workWorderNumber;

	public WearerBudgetTransaction() {
	}

	public WearerBudgetTransaction(long id) {
		super(id);
	}

	public double getReservedAdjustment() {
		return reservedAdjustment;
	}

	public void setActualBudget(int actualBudget) {
		this.actualBudget = actualBudget;
	}

	public void setActualReserved(double actualReserved) {
		this.actualReserved = actualReserved;
	}

	public void setOrigin(byte origin) {
		this.origin = origin;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setReservedAdjustment(double reservedAdjustment) {
		this.reservedAdjustment = reservedAdjustment;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setWorkWorderNumber(int workWorderNumber) {
		this.workWorderNumber = workWorderNumber;
	}

	public int getActualBudget() {
		return actualBudget;
	}

	public double getActualReserved() {
		return actualReserved;
	}

	public Product getProduct() {
		return product;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public int getWorkWorderNumber() {
		return workWorderNumber;
	}

	public byte getOrigin() {
		return origin;
	}
}
