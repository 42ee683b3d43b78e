/*
 * Carries one uploaded invoice for a stop as a serializable value. The id and the line list are
 * fixed by the constructor and have no setters; cash collected, check number and pay-this amount
 * can be changed afterwards. The adjustment reason code, both adjustment totals, the person
 * identification and the signature have only getters, so nothing in this class fills them and they
 * read null or 0.
 */
package obvatia.bl.billing;

import obvatia.util.InternalImage;
import java.io.Serializable;
import java.util.ArrayList;

/** An invoice of a stop as a pocket PC uploads it: the invoice's id, what the driver collected and adjusted, its lines (InvoiceLineXML). */
public class InvoiceHeaderXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private String adjustmentReasonCode;
	private ArrayList allInvoiceLines;
	private double cashCollected;
	private String checkNumber;
	private long id;
	private double payThisAmount;
	private String personIdentification;
	private InternalImage signature;
	private double totalMinusAdjustment;
	private double totalPlusAdjustment;

	/**
	 * The line list is stored as passed, without a copy, and may be null.
	 */
	public InvoiceHeaderXML(long id, ArrayList allInvoiceLines) {
		this.id = id;
		this.allInvoiceLines = allInvoiceLines;
	}

	public String getAdjustmentReasonCode() {
		return adjustmentReasonCode;
	}

	public ArrayList getAllInvoiceLines() {
		return allInvoiceLines;
	}

	public double getCashCollected() {
		return cashCollected;
	}

	public void setCashCollected(double cashCollected) {
		this.cashCollected = cashCollected;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	public long getID() {
		return id;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public String getPersonIdentification() {
		return personIdentification;
	}

	public InternalImage getSignature() {
		return signature;
	}

	public double getTotalMinusAdjustment() {
		return totalMinusAdjustment;
	}

	public double getTotalPlusAdjustment() {
		return totalPlusAdjustment;
	}
}
