/*
 * Carries one uploaded invoice line as plain serializable data: the line's id, fixed at
 * construction, together with adjustment amounts and quantities, order and pick-up quantities,
 * reason codes and product codes, all read back through getters.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/** A line of an uploaded invoice as a pocket PC sends it: the invoice line's id, what the driver adjusted, ordered and picked up. */
public class InvoiceLineXML implements Serializable {

	/**
	 * Kept at 1 so that serialized instances stay readable across builds, as long as the fields do
	 * not change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private double adjustmentAmount;
	private double adjustmentBilledQty;
	private double adjustmentDeliveredQty;
	private String adjustmentReasonCode;
	private String code;
	private String finCode;
	private long id;
	private double orderQty;
	private String orderingReasonCode;
	private double overAmount;
	private double pickUpQty;
	private long ser;
	private String sizeCode;

	/**
	 * Only the id is set here; the quantities start at 0 and the codes at null until something
	 * assigns them.
	 */
	public InvoiceLineXML(long id) {
		this.id = id;
	}

	public double getAdjustmentAmount() {
		return adjustmentAmount;
	}

	public double getAdjustmentBilledQty() {
		return adjustmentBilledQty;
	}

	public void setAdjustmentBilledQty(double adjustmentBilledQty) {
		this.adjustmentBilledQty = adjustmentBilledQty;
	}

	public double getAdjustmentDeliveredQty() {
		return adjustmentDeliveredQty;
	}

	public String getAdjustmentReasonCode() {
		return adjustmentReasonCode;
	}

	public void setAdjustmentReasonCode(String adjustmentReasonCode) {
		this.adjustmentReasonCode = adjustmentReasonCode;
	}

	public String getCode() {
		return code;
	}

	public String getFinCode() {
		return finCode;
	}

	public long getID() {
		return id;
	}

	public double getOrderQty() {
		return orderQty;
	}

	public String getOrderingReasonCode() {
		return orderingReasonCode;
	}

	public double getOverAmount() {
		return overAmount;
	}

	public double getPickUpQty() {
		return pickUpQty;
	}

	public long getSER() {
		return ser;
	}

	public String getSizeCode() {
		return sizeCode;
	}
}
