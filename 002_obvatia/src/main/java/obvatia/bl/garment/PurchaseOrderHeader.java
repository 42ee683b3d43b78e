/*
 * Holds the header data of a purchase order: number and type, supplier, stock room, ship-to
 * choice, currency, customer, status, remark, and the dates of approval, confirmation and first
 * and last receipt. It is a plain holder with no logic. Values go in through setters and come out
 * through getters, and some fields can only be written or only be read.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

public class PurchaseOrderHeader extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ArrayList with only a getter declared here, so getAllPurchaseOrderLines returns null
	 * unless the field is filled other than through this class's methods.
	 */
	private ArrayList allPurchaseOrderLines;
	/**
	 * approvalDate and businessUnit have only getters declared here, while confirmDate,
	 * confirmedUser_id and remark have only setters.
	 */
	private Date approvalDate;
	private BusinessUnit businessUnit;
	private Date confirmDate;
	private long confirmedUser_id;
	private Currency currency;
	private Customer customer;
	private Date firstReceivingDate;
	private Date lastReceivingDate;
	/**
	 * int fields default to 0 and reference fields to null until set.
	 */
	private int purchaseOrderNumber;
	private int purchaseorderType;
	private String remark;
	/**
	 * shipTo is an int kept apart from shipToStockroom; nothing here keeps the two consistent.
	 */
	private int shipTo;
	private StockRoom shipToStockroom;
	private Status status;
	private StockRoom stockRoom;
	private Supplier supplier;

	public PurchaseOrderHeader() {
	}

	public PurchaseOrderHeader(long id) {
		super(id);
	}

	public ArrayList getAllPurchaseOrderLines() {
		return allPurchaseOrderLines;
	}

	public Date getApprovalDate() {
		return approvalDate;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public Currency getCurrency() {
		return currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getFirstReceivingDate() {
		return firstReceivingDate;
	}

	public Date getLastReceivingDate() {
		return lastReceivingDate;
	}

	public int getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public int getPurchaseorderType() {
		return purchaseorderType;
	}

	public int getShipTo() {
		return shipTo;
	}

	public void setShipTo(int shipTo) {
		this.shipTo = shipTo;
	}

	public StockRoom getShipToStockroom() {
		return shipToStockroom;
	}

	public void setShipToStockroom(StockRoom shipToStockroom) {
		this.shipToStockroom = shipToStockroom;
	}

	public Status getStatus() {
		return status;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setConfirmDate(Date confirmDate) {
		this.confirmDate = confirmDate;
	}

	public void setConfirmedUser_id(long confirmedUser_id) {
		this.confirmedUser_id = confirmedUser_id;
	}

	public void setFirstReceivingDate(Date firstReceivingDate) {
		this.firstReceivingDate = firstReceivingDate;
	}

	public void setLastReceivingDate(Date lastReceivingDate) {
		this.lastReceivingDate = lastReceivingDate;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setPurchaseOrderNumber(int purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public void setPurchaseorderType(int purchaseorderType) {
		this.purchaseorderType = purchaseorderType;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
}
