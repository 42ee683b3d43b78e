/*
 * Records one stock valuation entry: quantities, prices, an exchange rate and a piece value, next
 * to the product, size, customer, grade, stock room and the StockTransaction it came from. Every
 * field is set and read through its own accessor, and none is computed from another, so the entry
 * stores figures worked out by callers. It also keeps its own copies of booking fields such as
 * quantity, reasonCode, remark and transactionType beside its reference to the StockTransaction,
 * and nothing keeps those copies equal to the booking's values.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

import java.io.Serializable;
import java.sql.Timestamp;

public class StockValueAvgpp extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, while quantity is an int: a booking quantity widens into this field without a cast,
	 * but moving a stock total into quantity needs one and wraps past Integer.MAX_VALUE.
	 */
	private long actualStockQuantity;
	/**
	 * Not recalculated here: changing purchasePrice, quantity or prevAvgPurchasePrice leaves
	 * avgPurchasePrice as it was.
	 */
	private double avgPurchasePrice;
	private CustomerLink customerLink;
	private boolean customerOwned;
	/**
	 * Stored as a bare double beside two currencies, purchaseCurrency and stockValueCurrency. The
	 * class neither records nor checks which way the rate converts.
	 */
	private double exchangeRate;
	private int origin;
	private double pieceValue;
	/**
	 * prevAvgPurchasePrice and prevStockQty are set by callers just like the current values. Both
	 * read 0 until set, the same as a real zero.
	 */
	private double prevAvgPurchasePrice;
	private long prevStockQty;
	private ProductLink productLink;
	private Currency purchaseCurrency;
	private int purchaseOrderNumber;
	private double purchasePrice;
	private QualityGrade qualityGrade;
	private int quantity;
	private ReasonCode reasonCode;
	private String remark;
	private SizeDefinitionLink sizeDefinitionLink;
	private StockRoom stockRoom;
	/**
	 * Because this field is not transient, serializing the entry also serializes the whole
	 * StockTransaction. The transaction's own fields, such as transactionType, are not kept in
	 * step with the copies held here.
	 */
	private StockTransaction stockTransaction;
	private Currency stockValueCurrency;
	/**
	 * A Timestamp, while StockTransaction and StockValueFifo use java.sql.Date, so the two types
	 * need converting before they can be compared or copied.
	 */
	private Timestamp transactionDate;
	/**
	 * An int, while StockTransaction.transactionType is a long, so copying from the booking needs
	 * a narrowing cast.
	 */
	private int transactionType;

	public StockValueAvgpp() {
	}

	public StockValueAvgpp(long id) {
		super(id);
	}

	public void setActualStockQuantity(long actualStockQuantity) {
		this.actualStockQuantity = actualStockQuantity;
	}

	public void setAvgPurchasePrice(double avgPurchasePrice) {
		this.avgPurchasePrice = avgPurchasePrice;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setPieceValue(double pieceValue) {
		this.pieceValue = pieceValue;
	}

	public void setPrevAvgPurchasePrice(double prevAvgPurchasePrice) {
		this.prevAvgPurchasePrice = prevAvgPurchasePrice;
	}

	public void setPrevStockQty(long prevStockQty) {
		this.prevStockQty = prevStockQty;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public void setPurchaseCurrency(Currency purchaseCurrency) {
		this.purchaseCurrency = purchaseCurrency;
	}

	public void setPurchaseOrderNumber(int purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public void setStockTransaction(StockTransaction stockTransaction) {
		this.stockTransaction = stockTransaction;
	}

	public void setStockValueCurrency(Currency stockValueCurrency) {
		this.stockValueCurrency = stockValueCurrency;
	}

	public void setTransactionDate(Timestamp transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public long getActualStockQuantity() {
		return actualStockQuantity;
	}

	public double getAvgPurchasePrice() {
		return avgPurchasePrice;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public int getOrigin() {
		return origin;
	}

	public double getPieceValue() {
		return pieceValue;
	}

	public double getPrevAvgPurchasePrice() {
		return prevAvgPurchasePrice;
	}

	public long getPrevStockQty() {
		return prevStockQty;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public Currency getPurchaseCurrency() {
		return purchaseCurrency;
	}

	public int getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public int getQuantity() {
		return quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public String getRemark() {
		return remark;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public StockTransaction getStockTransaction() {
		return stockTransaction;
	}

	public Currency getStockValueCurrency() {
		return stockValueCurrency;
	}

	public Timestamp getTransactionDate() {
		return transactionDate;
	}

	public int getTransactionType() {
		return transactionType;
	}
}
