/*
 * Holds only the end date of one loss period as a java.sql.Date. Unlike the classes beside it, it
 * is not a PersistentObject and so has no ID.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;

/**
 * The loss period of a lost item: the pool's loss is invoiced with the end date of the period in
 * which the item was lost.
 */
public class LossPeriods implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date periodEndDate;

	public Date getPeriodEndDate() {
		return periodEndDate;
	}

	public void setPeriodEndDate(Date periodEndDate) {
		this.periodEndDate = periodEndDate;
	}
}
