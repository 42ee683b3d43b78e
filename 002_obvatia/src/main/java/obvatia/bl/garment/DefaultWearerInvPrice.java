/*
 * A persistent price record with an amount and the date from which it applies. It holds no link to
 * what it prices and, unlike DefaultWearerPrice, does not implement IPOPrice.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

public class DefaultWearerInvPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;
	private Date startDate;

	public DefaultWearerInvPrice() {
	}

	public DefaultWearerInvPrice(long id) {
		super(id);
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
