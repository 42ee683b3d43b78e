/*
 * Holds a currency record for billing: its code, an exchange rate and rounding settings,
 * identified through PersistentObject. Every field is a plain value that the setters store and the
 * getters return without any check.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Currency extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * decimals, invoiceAmountDecimals and roundingMethod are independent ints. Each starts at 0
	 * and takes any value, negative ones included. Nothing in this class applies them to amounts.
	 */
	private int decimals;
	/**
	 * Starts at 0.0 until setExchangeRate is called; no range is enforced.
	 */
	private double exchangeRate;
	private int invoiceAmountDecimals;
	private int roundingMethod;

	public Currency(long id) {
		super(id);
	}

	public Currency() {
	}

	public String getCode() {
		return code;
	}

	public int getDecimals() {
		return decimals;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public int getInvoiceAmountDecimals() {
		return invoiceAmountDecimals;
	}

	public int getRoundingMethod() {
		return roundingMethod;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public void setRoundingMethod(int roundingMethod) {
		this.roundingMethod = roundingMethod;
	}

	public void setInvoiceAmountDecimals(int invoiceAmountDecimals) {
		this.invoiceAmountDecimals = invoiceAmountDecimals;
	}

}
