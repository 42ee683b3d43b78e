/*
 * A persistent internet order: a distribution point, a date and a list of order lines, with a
 * status and a confirmation stamp. HHTImportExport fills only the point, the date and an empty
 * line list. The status therefore stays 0 and the confirmation stamp null.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class InternetOrder extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp confirmationTimestamp;
	private Date date;
	private DistributionPoint distributionPoint;
	/**
	 * The getter returns this list itself, so lines added by callers change the order; it is null
	 * until it is set.
	 */
	private ArrayList<InternetOrderLine> internetOrderLines;
	private int status;

	public InternetOrder() {
	}

	public InternetOrder(long id) {
		super(id);
	}

	public Date getDate() {
		return date;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public ArrayList<InternetOrderLine> getInternetOrderLines() {
		return internetOrderLines;
	}

	public int getStatus() {
		return status;
	}

	public void setConfirmationTimestamp(Timestamp confirmationTimestamp) {
		this.confirmationTimestamp = confirmationTimestamp;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Timestamp getConfirmationTimestamp() {
		return confirmationTimestamp;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setInternetOrderLines(ArrayList<InternetOrderLine> internetOrderLines) {
		this.internetOrderLines = internetOrderLines;
	}
}
