package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.garment.ReasonCode;

public class InvoiceHeaderXML {

	private ReasonCode adjustmentReasonCode;
	private ArrayList allInvoiceLines;
	private double cashCollected;
	private String checkNumber;
	private long id;
	private double payThisAmount;
	private Object personIdentification;
	private Object signature;
	private double totalMinusAdjustment;
	private double totalPlusAdjustment;

	public ReasonCode getAdjustmentReasonCode() {
		return adjustmentReasonCode;
	}

	public ArrayList getAllInvoiceLines() {
		return allInvoiceLines;
	}

	public double getCashCollected() {
		return cashCollected;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public long getID() {
		return id;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public Object getPersonIdentification() {
		return personIdentification;
	}

	public Object getSignature() {
		return signature;
	}

	public double getTotalMinusAdjustment() {
		return totalMinusAdjustment;
	}

	public double getTotalPlusAdjustment() {
		return totalPlusAdjustment;
	}


}
