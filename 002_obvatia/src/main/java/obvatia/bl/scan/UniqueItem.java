/*
 * A tracked item known by its ID code. It records which product, size and finishing method it is,
 * which customer holds it and whether that customer owns it. It also holds its flags, and its
 * fixed dates and prices in UniqueItemFixedInfo. makeScan turns it into a new scan of a given
 * transaction type. ScanService and ScanProcedures read the customer, product, size and finishing
 * method from it. ScanService tolerates a missing size or finishing method but dereferences
 * getProduct, so an item handed to it needs a product.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import obvatia.bl.session.UserSession;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

public class UniqueItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, for instance by ScanService.loadRepairPointerInfoIntoUniqueItem.
	 */
	private ArrayList<UniqueItemFlag> allUniqueItemFlags;
	private Customer customer;
	private PersistentObjectDesc dTORelatedCustomer;
	private FinishingMethod finishingMethod;
	private boolean isCustomerOwned;
	/**
	 * A boxed Integer, so it may be null where a plain int would default to 0.
	 */
	private Integer leaseWeeks;
	/**
	 * Held as an int, not a boolean; its values are not defined in this class.
	 */
	private int poolItem;
	/**
	 * Logged by ScanProcedures as the item's identity in out-of-circulation messages.
	 */
	private String primaryID;
	private Product product;
	private Customer relatedCustomer;
	private SizeDefinition sizeDefinition;
	private StockTransferUniqueItem stockTransferUniqueItem;
	private UniqueItemFixedInfo uniqueItemFixedInfo;
	private int washesTotal;

	public UniqueItem() {
	}

	public UniqueItem(long id) {
		super(id);
	}

	/** A scan of this item with the given transaction type, made now by the user of the session. */
	public Scan makeScan(UserSession userSession, long transactionTypeID) {
		// ID -1 marks the scan as new. It is not stored here, and it refers to this item itself
		// rather than to a copy.
		Scan scan = new Scan(-1);
		scan.setUniqueItem(this);
		scan.setTransactionTypeID(transactionTypeID);
		scan.setUserSession(userSession);
		// Stamped at the moment of the call.
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		return scan;
	}

	public ArrayList<UniqueItemFlag> getAllUniqueItemFlags() {
		return allUniqueItemFlags;
	}

	public Customer getCustomer() {
		return customer;
	}

	public PersistentObjectDesc getDTORelatedCustomer() {
		return dTORelatedCustomer;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Integer getLeaseWeeks() {
		return leaseWeeks;
	}

	/** The modification of the item with this sequence number (1 to 3): a pool item carries none (UniqueItemNonPool holds a wearer's). */
	public Modification getModification(short v) {
		return null;
	}

	public int getPoolItem() {
		return poolItem;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public Product getProduct() {
		return product;
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public StockTransferUniqueItem getStockTransferUniqueItem() {
		return stockTransferUniqueItem;
	}

	public UniqueItemFixedInfo getUniqueItemFixedInfo() {
		return uniqueItemFixedInfo;
	}

	public int getWashesTotal() {
		return washesTotal;
	}

	public boolean isCustomerOwned() {
		return isCustomerOwned;
	}

	public void setAllUniqueItemFlags(ArrayList<UniqueItemFlag> allUniqueItemFlags) {
		this.allUniqueItemFlags = allUniqueItemFlags;
	}

	public void setCustomerOwned(boolean isCustomerOwned) {
		this.isCustomerOwned = isCustomerOwned;
	}

	public void setRelatedCustomer(Customer relatedCustomer) {
		this.relatedCustomer = relatedCustomer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setPoolItem(int poolItem) {
		this.poolItem = poolItem;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setUniqueItemFixedInfo(UniqueItemFixedInfo uniqueItemFixedInfo) {
		this.uniqueItemFixedInfo = uniqueItemFixedInfo;
	}

	public void setWashesTotal(int washesTotal) {
		this.washesTotal = washesTotal;
	}
}
