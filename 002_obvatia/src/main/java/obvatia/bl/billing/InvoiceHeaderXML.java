package obvatia.bl.billing;

import obvatia.util.InternalImage;
import java.util.ArrayList;
import obvatia.bl.garment.ReasonCode;

public class InvoiceHeaderXML {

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

	public String getAdjustmentReasonCode() {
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
