/*
 * Holds an adjustment of a quantity over a date range with a reason code, as a persistent object;
 * getters return the stored values as they were set.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

public class InvoiceLineAdjust extends PersistentObject {

	/**
	 * The setters store dates as given; nothing here checks that startDate comes before endDate or
	 * that either one is non-null.
	 */
	private Date endDate;
	private double quantity;
	private ReasonCode reasonCode;
	private Date startDate;

	public InvoiceLineAdjust() {
		this(-1L);
	}

	public InvoiceLineAdjust(long id) {
		super(id);
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public double getQuantity() {
		return quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}
}
