/*
 * Holds the allocation status of a distribution point link and a stock count schedule link on a
 * date. It carries an origin code, a numeric status, an upload time and the web user involved, all
 * set and read through accessors without checks.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WEBUser;

import java.io.Serializable;
import java.sql.Date;

public class AllocationStatus extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date allocationDate;
	private DistributionPointLink distributionPointLink;
	/**
	 * The origin and the status are plain numbers. This class gives their values no meaning and
	 * checks no range.
	 */
	private int origin;
	private long status;
	private StockCountScheduleLink stockCountScheduleLink;
	/**
	 * Held as a java.sql.Date, like the allocation date.
	 */
	private Date uploadTimestamp;
	/**
	 * The web user is held as a full WEBUser object, not as an id.
	 */
	private WEBUser webUser;

	public AllocationStatus() {
	}

	public AllocationStatus(long id) {
		super(id);
	}

	public Date getAllocationDate() {
		return allocationDate;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public int getOrigin() {
		return origin;
	}

	public long getStatus() {
		return status;
	}

	public StockCountScheduleLink getStockCountScheduleLink() {
		return stockCountScheduleLink;
	}

	public Date getUploadTimestamp() {
		return uploadTimestamp;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setAllocationDate(Date allocationDate) {
		this.allocationDate = allocationDate;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public void setStockCountScheduleLink(StockCountScheduleLink stockCountScheduleLink) {
		this.stockCountScheduleLink = stockCountScheduleLink;
	}

	public void setUploadTimestamp(Date uploadTimestamp) {
		this.uploadTimestamp = uploadTimestamp;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}
}
