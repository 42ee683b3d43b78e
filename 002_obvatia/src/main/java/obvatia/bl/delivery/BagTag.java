/*
 * Holds where and when a bag tag is planned for delivery: a distribution point, a planned date,
 * and the route and stop. All four are plain references that start as null and are set or read
 * through accessors that do no checks.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;
import java.sql.Date;

public class BagTag extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	/**
	 * A java.sql.Date, so it carries only the day, not a time of day.
	 */
	private Date plannedDeliveryDate;
	private Route route;
	private Stop stop;

	public BagTag() {
	}

	/**
	 * Hands the id to PersistentObject. The no-argument constructor leaves the id to
	 * PersistentObject's default.
	 */
	public BagTag(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public Route getRoute() {
		return route;
	}

	public Stop getStop() {
		return stop;
	}

	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}
}
