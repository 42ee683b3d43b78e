/*
 * Each field has a getter and a setter, so a row is filled one field at a time. The price type is
 * an int code choosing which kind of price priceID refers to, and product and size come both by ID
 * and by code.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.sql.Date;

/**
 * A price not yet ratified, as the ratification dialog shows it: the price of its type (wash, rent, replacement,
 * sales) with its product, size, start date and amount.
 */
public class DTOPriceRatification implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 on a new object; its values for wash, rent, replacement and sales are set by the caller,
	 * not defined here.
	 */
	private int priceType;
	private long priceID;
	private long productID;
	private String productCode;
	private long sizeDefinitionID;
	private String sizeCode;
	private Date startDate;
	/**
	 * A double, so the amount carries binary floating-point rounding; 0.0 until set.
	 */
	private double price;

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public long getPriceID() {
		return priceID;
	}

	public void setPriceID(long priceID) {
		this.priceID = priceID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
